package com.drarolia.plot.inventory;

import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Serializes and deserializes an inventory, and clears, captures, and restores.
 */
public final class InventoryCodec {

    private static final Logger LOGGER = LogUtils.getLogger();

    private InventoryCodec() {}

    /**
     * Captures the full inventory, xp, and modded slots into a snapshot.
     *
     * @param player a player to capture the context from
     * @param modded a bridge for moded inventory items
     * @return a snapshot of the player's items and xp
     */
    public static InventorySnapshot capture(ServerPlayer player, ModdedSlots modded) {
        RegistryAccess registryAccess = player.registryAccess();
        Inventory inv = player.getInventory();
        ListTag slots = new ListTag();

        /* getContainerSize() is the identical full range (main + armor + offhand), so iterate it once:
         * main = 0..35, armor = 36..39, offhand = 40. The crafting grid and then the cursor, which clearAll
         * empties too, follow past that range, so restore drops them back to the player. */
        int size = inv.getContainerSize();
        CraftingContainer craft = player.inventoryMenu.getCraftSlots();
        // The bound is inclusive on purpose: indices below size are the inventory, the next ones
        // are the crafting grid and the last is the cursor. With a 41-slot inventory and a 4-slot
        // grid that is 0..40, 41..44 and 45.
        for (int i = 0; i <= size + craft.getContainerSize(); i++) {
            ItemStack stack = i < size ? inv.getItem(i)
                    : i < size + craft.getContainerSize() ? craft.getItem(i - size) : player.containerMenu.getCarried();
            // Empty slots are not stored, so restoring leaves them as they already are.
            if (stack.isEmpty()) continue;
            CompoundTag node = new CompoundTag();
            // The saved index is the loop position, so grid and cursor entries get a slot at or
            // past size.
            node.putInt("slot", i);
            node.put("item", stack.save(registryAccess));
            slots.add(node);
        }

        // XP is kept as one total and rebuilt into level and progress by XpMath on restore.
        int xp = XpMath.totalXp(
                player.experienceLevel, player.experienceProgress, player.getXpNeededForNextLevel());
        // Capture changes nothing on the player; call clearAll afterwards if the items should be
        // taken.
        return new InventorySnapshot(
                slots, xp, System.currentTimeMillis(),
                player.level().dimension().location().toString(),
                modded.snapshot(player));
    }

    /**
     * Clears a player's inventory, crafting grid, cursor, xp, and moded slots.
     * Changes are then broadcast to the open container and the inventory menu.
     *
     * @param player a player whose inventory is cleared.
     * @param modded a bridge for moded inventory items
     */
    public static void clearAll(ServerPlayer player, ModdedSlots modded) {
        player.getInventory().clearContent();                      //main, armor, offhand
        player.inventoryMenu.getCraftSlots().clearContent();       //crafting grid inventory
        player.containerMenu.setCarried(ItemStack.EMPTY);   //cursor
        XpMath.clearExperience(player);
        modded.clear(player);
        // Broadcasts come after every clear so the client gets the finished state. Both menus are
        // sent because the open container can be a different menu from the inventory menu.
        player.containerMenu.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Puts a snapshot worth of items from a player back to their slots.
     * Does not clear first, so clear before restoring.
     * Items that do not parse are skipped. Items whose slot is outside the inventory are dropped.
     *
     * @param player a player to reassign items.
     * @param snapshot the snapshot of a player from which to restore.
     * @param modded a bridge for moded inventory items
     */
    public static void restore(ServerPlayer player, InventorySnapshot snapshot, ModdedSlots modded) {
        RegistryAccess registryAccess = player.registryAccess();
        Inventory inv = player.getInventory();
        for (int i = 0; i < snapshot.slots().size(); i++) {
            CompoundTag node = snapshot.slots().getCompound(i);
            // A node without "slot" reads as 0 and lands in the first slot.
            int slot = node.getInt("slot");
            // An unknown item or damaged tag gives an empty Optional, which is skipped below
            // without aborting the rest.
            Optional<ItemStack> decoded = ItemStack.parse(registryAccess, node.getCompound("item"));
            if (decoded.isEmpty()) {
                LOGGER.warn("Build Dim: restore: undecodable stack in slot {} for {} — skipped",
                        slot, player.getGameProfile().getName());
                continue;
            }
            ItemStack stack = decoded.get();
            // Grid and cursor entries, and any negative slot, take the else branch and are dropped
            // at the player instead of going back into the grid.
            if (slot >= 0 && slot < inv.getContainerSize()) {
                // setItem replaces whatever the slot holds, which is why a clear must come first.
                inv.setItem(slot, stack);
            } else {
                player.drop(stack, false);
            }
        }
        XpMath.restoreExperience(player, snapshot.xp());
        modded.restore(player, snapshot.modded());
        player.inventoryMenu.broadcastChanges();
    }
}
