/*
 * Checks what the build dimension refuses: blocked commands, blocked blocks and placements above
 * the height cap, ender chest use, blocked items in any slot or dropped, and the wooden-axe
 * selection. Tests enter through enterBuild, a teleport plus one tick, then act through the
 * player's game mode or the event bus and read blocks and chat back. Several checks are repeated
 * in the overworld to show the rules hold only in the build dimension.
 */
package com.drarolia.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.TestWorld;
import com.drarolia.client.PlotShellScreen;
import com.drarolia.config.DraroLiaConfig;
import com.drarolia.network.PlotGuiSnapshot;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** What the build dimension refuses, and the selection tool. */
class PlotRestrictionsTest {
    /**
     * count tallies every message containing this text, so each refusal raises the total by one.
     */
    private static final String DISABLED = "This command is disabled.";
    @RegisterExtension
    final TestWorld w = TestWorld.start();

    @BeforeEach
    void start() {
        // The TNT entry is written as Minecraft:TNT, so the placement checks also show that ids
        // match regardless of case; the ender chest is listed too, yet it can still be placed.
        DraroLiaConfig.BLOCKED_BLOCK_PLACEMENTS.set(List.of("Minecraft:TNT", "minecraft:ender_chest"));
    }

    @Test
    void blockedCommandsByWordOrPrefixInBuildDimensionOnly() {
        // The entry has upper case, two spaces and a leading slash, yet it still blocks "/Plot
        // admin", so entries and commands are matched after normalising.
        DraroLiaConfig.BLOCKED_COMMANDS.set(List.of("/PLOT  Admin"));
        w.command("/plot admin");
        assertEquals(0, count(DISABLED), "outside the build dimension nothing is blocked");
        enterBuild();
        w.command("/Plot admin");
        assertEquals(1, count(DISABLED), "a prefix entry, any case, with a slash");
        // A bare /plot is shorter than the two-word entry and runs, which the opened screen
        // confirms.
        w.command("/plot");
        assertEquals(1, count(DISABLED), "a longer prefix does not block the root");
        assertInstanceOf(PlotShellScreen.class, w.screen());
        // A one-word entry matches the first token, so it blocks every plot subcommand.
        DraroLiaConfig.BLOCKED_COMMANDS.set(List.of("plot"));
        w.command("/plot admin");
        assertEquals(2, count(DISABLED), "one word matches the first token");
    }

    @Test
    void blockedBlocksAndBlocksAboveBuildMaxYAreNotPlaced() {
        ServerLevel build = enterBuild();
        // Clicking the top of stone at Y 59 places at Y 60; the FAIL result and air there show
        // that TNT is refused.
        put(build, 5, 59, 5, Blocks.STONE);
        hold(new ItemStack(Items.TNT));
        assertSame(ItemInteractionResult.FAIL, w.player.gameMode.useItemOn(new BlockPos(5, 59, 5), Direction.UP));
        assertSame(Blocks.AIR, at(build, 5, 60, 5));
        hold(new ItemStack(Items.ENDER_CHEST));
        w.player.gameMode.useItemOn(new BlockPos(5, 59, 5), Direction.UP);
        assertSame(Blocks.ENDER_CHEST, at(build, 5, 60, 5), "the ender chest may always be placed");

        // With the cap at 100, clicking the top of stone at Y 100 would place at Y 101, which is
        // refused.
        DraroLiaConfig.BUILD_MAX_Y.set(100);
        put(build, 6, 100, 6, Blocks.STONE);
        hold(new ItemStack(Items.STONE));
        assertSame(ItemInteractionResult.FAIL, w.player.gameMode.useItemOn(new BlockPos(6, 100, 6), Direction.UP));
        assertSame(Blocks.AIR, at(build, 6, 101, 6));

        // The event's snapshot is taken where TNT already stands while the placed state is stone,
        // and the event is still cancelled.
        put(build, 7, 60, 7, Blocks.TNT);
        BlockEvent.EntityPlaceEvent single = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                BlockSnapshot.create(build.dimension(), build, new BlockPos(7, 60, 7)), Blocks.STONE.defaultBlockState(), w.player));
        assertTrue(single.isCanceled(), "a place event of a blocked block");
        BlockPos a = new BlockPos(8, 60, 8);
        // placeMulti refuses the whole batch when any block is blocked or any position is above
        // the cap: with 8,101,8 over the cap, even 8,60,8 stays air.
        assertFalse(w.player.gameMode.placeMulti(List.of(a, new BlockPos(8, 61, 8)), Blocks.TNT.defaultBlockState(), a.below()));
        assertFalse(w.player.gameMode.placeMulti(List.of(a, new BlockPos(8, 101, 8)), Blocks.STONE.defaultBlockState(), a.below()));
        assertSame(Blocks.AIR, at(build, 8, 60, 8));
        // The same two positions in stone, both within the cap, are placed.
        assertTrue(w.player.gameMode.placeMulti(List.of(a, new BlockPos(8, 61, 8)), Blocks.STONE.defaultBlockState(), a.below()));

        // Back in the overworld, the same TNT placement goes through.
        w.player.teleportTo(w.server.overworld(), 0.5, 64, 0.5, 0, 0);
        put(w.server.overworld(), 5, 59, 5, Blocks.STONE);
        hold(new ItemStack(Items.TNT));
        w.player.gameMode.useItemOn(new BlockPos(5, 59, 5), Direction.UP);
        assertSame(Blocks.TNT, at(w.server.overworld(), 5, 60, 5), "other dimensions are not restricted");
    }

    @Test
    void enderChestUseRefusedAndBlockedItemsStripped() {
        ServerLevel build = enterBuild();
        put(build, 6, 60, 6, Blocks.ENDER_CHEST);
        // An empty hand means the refusal comes from the ender chest block itself, not from a held
        // item.
        hold(ItemStack.EMPTY);
        assertSame(ItemInteractionResult.FAIL, w.player.gameMode.useItemOn(new BlockPos(6, 60, 6), Direction.UP));
        assertEquals(1, count("You can't use that here."));

        // Slot 40 is the offhand (36 main slots plus 4 armor slots). TNT placed there, in slot 3,
        // on the cursor and in the crafting grid is all stripped within one tick, while the stone
        // in slot 4 stays.
        w.player.getInventory().setItem(3, new ItemStack(Items.TNT));
        w.player.getInventory().setItem(4, new ItemStack(Items.STONE));
        w.player.getInventory().setItem(40, new ItemStack(Items.TNT));
        w.player.containerMenu.setCarried(new ItemStack(Items.TNT));
        w.player.inventoryMenu.getCraftSlots().setItem(0, new ItemStack(Items.TNT));
        w.tick(1);
        assertTrue(w.player.getInventory().getItem(3).isEmpty() && w.player.getInventory().getItem(40).isEmpty());
        assertFalse(w.player.getInventory().getItem(4).isEmpty(), "other items stay");
        assertTrue(w.player.containerMenu.getCarried().isEmpty());
        assertTrue(w.player.inventoryMenu.getCraftSlots().getItem(0).isEmpty());

        // Both drops spawn item entities, but only the stone one ends up in the level.
        w.player.drop(new ItemStack(Items.TNT), false);
        w.player.drop(new ItemStack(Items.STONE), false);
        List<ItemEntity> drops = build.getEntitiesOfClass(ItemEntity.class, new AABB(0, 0, 0, 16, 80, 16));
        assertEquals(1, drops.size(), "the blocked item entity does not join");
        assertSame(Items.STONE, drops.get(0).getItem().getItem());
    }

    @Test
    void selectionToolSetsCornersShownByPlot() {
        ServerLevel build = enterBuild();
        // With the wooden axe, a left click sets one corner without breaking the block and
        // useItemOn sets the other; each sends a Plot selection message.
        hold(new ItemStack(Items.WOODEN_AXE));
        put(build, 1, 59, 2, Blocks.STONE);
        w.player.gameMode.leftClick(new BlockPos(1, 59, 2), Direction.UP);
        assertSame(Blocks.STONE, at(build, 1, 59, 2), "the click selects instead of breaking");
        w.player.gameMode.useItemOn(new BlockPos(4, 61, 9), Direction.UP);
        assertEquals(2, count("Plot selection"));
        w.command("/plot");
        PlotGuiSnapshot s = ((PlotShellScreen) w.screen()).snapshot();
        assertTrue(s.selectionComplete());
        // Clicks at 1,59,2 and 4,61,9 come back through the GUI snapshot as the box's min and max
        // corners.
        assertEquals(List.of(1, 59, 2, 4, 61, 9), List.of(s.selMinX(), s.selMinY(), s.selMinZ(), s.selMaxX(), s.selMaxY(), s.selMaxZ()));

        w.player.teleportTo(w.server.overworld(), 0.5, 64, 0.5, 0, 0);
        w.player.gameMode.leftClick(new BlockPos(1, 59, 2), Direction.UP);
        // The count stays at 2 because the axe selects nothing outside the build dimension.
        assertEquals(2, count("Plot selection"), "no selection outside the build dimension");
    }

    /**
     * The single tick lets tick-driven rules see the player in the build level before the test
     * acts.
     */
    private ServerLevel enterBuild() {
        w.player.teleportTo(w.build(), 5.5, 60, 5.5, 0, 0);
        w.tick(1);
        return w.build();
    }

    private void hold(ItemStack stack) {
        w.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Counts messages containing text, so repeated refusals can be told apart by number.
     */
    private long count(String text) {
        return w.player.receivedMessages().stream().filter(c -> c.getString().contains(text)).count();
    }

    private static void put(ServerLevel level, int x, int y, int z, Block block) {
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL);
    }

    private static Block at(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }
}
