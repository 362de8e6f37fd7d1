/*
 * Teleports a player with a full loadout into the build dimension and back. The loadout covers
 * main, armor and offhand slots, a Curios slot, a cosmetic armor slot, experience, the crafting
 * grid and the carried cursor stack. The test checks that entering stashes and clears everything
 * and switches to creative. It checks that the stash and the cleared state survive a server
 * restart while the player is inside. On leaving, the stash comes back, items added inside are
 * gone and the mode is survival.
 */
package com.drarolia.plot.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.TestWorld;
import com.drarolia.plot.PlotDimensionKeys;

import lain.mods.cos.api.CosArmorAPI;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import top.theillusivec4.curios.api.CuriosApi;

/** The inventory swap on entering and leaving the build dimension. */
class InventorySwapTest {
    @RegisterExtension
    final TestWorld w = TestWorld.start();

    @Test
    void enteringStashesAndLeavingGivesBackEvenAfterARestart() {
        ServerPlayer p = w.player;
        p.getInventory().setItem(3, new ItemStack(Items.ENDER_PEARL, 5));
        // In the vanilla player inventory, slot 38 is an armor slot and slot 40 the offhand.
        p.getInventory().setItem(38, new ItemStack(Items.DIAMOND));
        p.getInventory().setItem(40, new ItemStack(Items.STICK, 9));
        curios(p).setStackInSlot(1, new ItemStack(Items.DIAMOND, 2));
        CosArmorAPI.getCAStacks(p.getUUID()).setStackInSlot(0, new ItemStack(Items.WOODEN_AXE));
        // 500 points come back as level 19, and totalXp recomputes exactly 500 from that level and
        // its progress.
        p.giveExperiencePoints(500);
        // The crafting grid and the cursor stack are not part of getInventory, so on leaving they
        // come back as dropped items, not in slots.
        p.inventoryMenu.getCraftSlots().setItem(0, new ItemStack(Items.OAK_PLANKS, 4));
        p.containerMenu.setCarried(new ItemStack(Items.STONE, 3));

        p.teleportTo(w.build(), 0.5, 100, 0.5, 0, 0);
        w.tick(1);
        assertTrue(w.store().getBuildInventorySnapshot(p.getUUID()).isPresent());
        assertTrue(p.getInventory().isEmpty());
        assertTrue(curios(p).getStackInSlot(1).isEmpty() && CosArmorAPI.getCAStacks(p.getUUID()).getStackInSlot(0).isEmpty());
        assertEquals(0, p.experienceLevel);
        assertEquals(GameType.CREATIVE, p.gameMode.getGameModeForPlayer());
        // An item added in creative must not end up in the restored inventory.
        p.getInventory().setItem(0, new ItemStack(Items.BEDROCK, 64));

        w.restart();
        // The restart makes a new player object, so the reference is read again from the world.
        p = w.player;
        w.tick(1);
        assertEquals(PlotDimensionKeys.BUILD, p.level().dimension(), "logged in again inside the build dimension");
        assertTrue(p.getInventory().isEmpty(), "the stash is kept, the creative items are cleared");
        // Added again after the restart, to check that items made inside are dropped even when the
        // player entered before the restart.
        p.getInventory().setItem(0, new ItemStack(Items.BEDROCK, 64));

        p.teleportTo(w.server.overworld(), 0.5, 64, 0.5, 0, 0);
        w.tick(1);
        Inventory inv = p.getInventory();
        assertTrue(inv.getItem(0).isEmpty());
        assertStack(Items.ENDER_PEARL, 5, inv.getItem(3));
        assertStack(Items.DIAMOND, 1, inv.getItem(38));
        assertStack(Items.STICK, 9, inv.getItem(40));
        assertStack(Items.DIAMOND, 2, curios(p).getStackInSlot(1));
        assertStack(Items.WOODEN_AXE, 1, CosArmorAPI.getCAStacks(p.getUUID()).getStackInSlot(0));
        assertEquals(19, p.experienceLevel);
        assertEquals(500, XpMath.totalXp(p.experienceLevel, p.experienceProgress, p.getXpNeededForNextLevel()));
        assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
        assertFalse(w.store().getBuildInventorySnapshot(p.getUUID()).isPresent());
        // The box is centred on the overworld arrival point (0.5, 64, 0.5). The assertions expect
        // the crafting grid item first and the cursor item second.
        List<ItemEntity> dropped = w.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(-4, 60, -4, 4, 70, 4));
        assertEquals(2, dropped.size(), "the crafting grid and the cursor come back at the player's feet");
        assertStack(Items.OAK_PLANKS, 4, dropped.get(0).getItem());
        assertStack(Items.STONE, 3, dropped.get(1).getItem());
    }

    private static IItemHandlerModifiable curios(ServerPlayer p) {
        // orElseThrow fails the test if the player has no Curios inventory.
        return CuriosApi.getCuriosInventory(p).orElseThrow().getEquippedCurios();
    }

    private static void assertStack(Item item, int count, ItemStack stack) {
        assertSame(item, stack.getItem(), stack.toString());
        assertEquals(count, stack.getCount(), stack.toString());
    }
}
