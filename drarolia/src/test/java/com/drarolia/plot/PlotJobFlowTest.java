/*
 * Drives plot jobs end to end through server ticks: player and admin actions go out as custom
 * payloads over the client connection and reach the server's handlers. generateAll then ticks
 * until nothing is active, nothing is queued and no orphan wipe is pending. Blocks are checked at
 * fixed coordinates: (5, 5) lies in plot 0, x 20 in a gap and x 35 in the neighbouring plot, as
 * the assertion messages state. Most tests start from claimAndLand, which leaves the test player
 * standing in a claimed plot 0.
 */
package com.drarolia.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.TestWorld;
import com.drarolia.config.DraroLiaConfig;
import com.drarolia.network.PlotAction;
import com.drarolia.network.PlotActionPayload;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Plot terrain jobs from the GUI or payload to the blocks (2 x 2 grid). */
class PlotJobFlowTest {
    @RegisterExtension
    final TestWorld w = TestWorld.start();

    @Test
    void firstStartGeneratesWholeGridWithinBlocksPerTick() {
        // The cap is set before the first tick, and every tick in the loop is checked against it,
        // including the first-start generation.
        DraroLiaConfig.BLOCKS_PER_TICK.set(8192);
        for (int i = 0; i < 200 && busy(i); i++) {
            long before = w.build().blockWrites();
            w.tick(1);
            assertTrue(w.build().blockWrites() - before <= 8192, "writes of one tick");
        }
        for (int i = 0; i < 4; i++) {
            PlotLayout.PlotBounds b = PlotLayout.bounds(w.store(), i);
            assertColumn(b.minX(), b.minZ(), Blocks.STONE);
            assertColumn(b.maxX(), b.maxZ(), Blocks.STONE);
        }
        // x 16 is just past plot 0's 0 to 15 span, so bedrock level there belongs to no plot.
        assertSame(Blocks.AIR, at(16, 55, 0), "gaps stay air");
    }

    @Test
    void teleportClaimsFreePlotWithChosenFloorAndPlayerLandsInIt() {
        w.tick(1);
        // The floor is chosen by its position in the UI order of palette keys, the same index the
        // GUI sends.
        action(PlotAction.FLOOR_SET_INDEX, PlotFloorPalette.keysInUiOrder().indexOf("lime_concrete"));
        action(PlotAction.TELEPORT, 0);
        assertTrue(said("Preparing your plot"));
        // The claim is recorded as soon as the payload is handled, before the player has moved.
        assertEquals(0, w.store().ownedIndex(w.player.getUUID()));
        // The move into the build dimension comes on a later tick, so the loop waits up to 100
        // ticks for it.
        for (int i = 0; i < 100 && w.player.level().dimension() != PlotDimensionKeys.BUILD; i++) {
            w.tick(1);
        }
        assertEquals(PlotDimensionKeys.BUILD, w.player.level().dimension());
        assertEquals(0, PlotLayout.indexAtBlock(w.store(), w.player.blockPosition().getX(), w.player.blockPosition().getZ()));
        assertColumn(3, 3, Blocks.LIME_CONCRETE);
        // One more tick is run before the game mode check; the assertion expects creative only
        // after it.
        w.tick(1);
        assertEquals(GameType.CREATIVE, w.player.gameMode.getGameModeForPlayer());
    }

    @Test
    void ownerResetsAndRemoveChangeOnlyTheirBands() {
        claimAndLand();
        put(5, 61, 5);
        put(5, 57, 5);
        put(35, 61, 3);
        put(20, 61, 3);
        // The second argument is the payload's extra value, 0 here.
        run(PlotAction.RESET_AIR, 0);
        assertSame(Blocks.AIR, at(5, 61, 5));
        assertSame(Blocks.OAK_PLANKS, at(5, 57, 5), "reset air keeps the floor");

        put(5, 61, 5);
        action(PlotAction.FLOOR_SET_INDEX, PlotFloorPalette.keysInUiOrder().indexOf("red_concrete"));
        run(PlotAction.RESET_FLOOR, 0);
        assertColumn(5, 5, Blocks.RED_CONCRETE);
        assertSame(Blocks.OAK_PLANKS, at(5, 61, 5), "reset floor keeps the build");

        put(5, 57, 5);
        run(PlotAction.RESET_ALL, 0);
        assertSame(Blocks.AIR, at(5, 61, 5));
        assertColumn(5, 5, Blocks.RED_CONCRETE);

        // Remove sends the player back to the overworld, drops the claim and lays the unclaimed
        // stone floor, while other plots and the gaps keep their blocks.
        run(PlotAction.REMOVE, 0);
        assertTrue(said("Plot removed."));
        assertEquals(Level.OVERWORLD, w.player.level().dimension());
        assertFalse(w.store().plot(0).claimed);
        assertColumn(5, 5, Blocks.STONE);
        assertSame(Blocks.OAK_PLANKS, at(35, 61, 3), "the neighbour plot is untouched");
        assertSame(Blocks.OAK_PLANKS, at(20, 61, 3), "the gap is untouched");
    }

    @Test
    void savedSchematicIsRebuiltByResetFloorInCustomMode() {
        claimAndLand();
        put(4, 59, 4);
        action(PlotAction.SAVE_LAYOUT, 0);
        assertTrue(w.store().plot(0).hasSavedLayout);
        run(PlotAction.RESET_FLOOR, 0);
        assertSame(Blocks.WHITE_CONCRETE, at(4, 59, 4), "default mode lays the material");
        // Mode 1 makes reset floor rebuild the saved layout instead of laying the chosen material.
        // Other columns come back as they were saved, white concrete.
        action(PlotAction.FLOOR_REGEN_MODE, 1);
        run(PlotAction.RESET_FLOOR, 0);
        assertSame(Blocks.OAK_PLANKS, at(4, 59, 4), "custom mode rebuilds the saved blocks");
        assertColumn(5, 5, Blocks.WHITE_CONCRETE);
    }

    @Test
    void adminPlotActionsRegenerateWhatTheyName() {
        claimAndLand();
        put(5, 61, 5);
        put(35, 61, 3);
        put(35, 40, 3);
        put(20, 61, 3);
        put(3, 61, 35);
        // Removing a floor block in another unclaimed plot lets the unclaimed regen show that it
        // relays the floor.
        w.build().setBlock(new BlockPos(3, 57, 35), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        // First value 1 targets plot 1, and opts 1 turns on clear air, so the planks above and
        // below that plot go, while plot 0 and the gap keep theirs.
        admin(PlotAdminAction.FORCE_REGEN, 1, 0, 0, 1);
        assertSame(Blocks.AIR, at(35, 61, 3));
        assertSame(Blocks.AIR, at(35, 40, 3), "clear air also sweeps the void under the plot");
        assertSame(Blocks.OAK_PLANKS, at(5, 61, 5));
        assertSame(Blocks.OAK_PLANKS, at(20, 61, 3));

        // With opts 0 the unclaimed plots get only their floor back, and the claimed plot 0 keeps
        // its white floor.
        admin(PlotAdminAction.REGEN_UNCLAIMED, 0, 0, 0, 0);
        assertSame(Blocks.STONE, at(3, 57, 35), "the floor of unclaimed plots is relaid");
        assertSame(Blocks.OAK_PLANKS, at(3, 61, 35), "without clear options the air is not swept");
        assertColumn(5, 5, Blocks.WHITE_CONCRETE);

        // Opts 2 adds the gap wipe next to plot 0, besides dropping the claim and resetting its
        // air and floor.
        admin(PlotAdminAction.CLEAR_OWNERSHIP, 0, 0, 0, 2);
        assertFalse(w.store().plot(0).claimed);
        assertSame(Blocks.AIR, at(5, 61, 5));
        assertColumn(5, 5, Blocks.STONE);
        assertSame(Blocks.AIR, at(20, 61, 3), "clear gap wipes the gaps beside the plot");
    }

    @Test
    void adminGridStrideAndGapRegen() {
        generateAll();
        put(20, 61, 3);
        admin(PlotAdminAction.GAP_REGEN, 0, 0, 0, 0);
        assertSame(Blocks.AIR, at(20, 61, 3));

        // After the grid change the store reports 3 plots per row, and columns at x 64 and at (79,
        // 47) become stone floor.
        admin(PlotAdminAction.APPLY_GRID, 3, 2, 3, 0);
        assertEquals(3, w.store().effectivePlotsPerRow());
        assertColumn(64, 0, Blocks.STONE);
        assertColumn(79, 47, Blocks.STONE);

        put(20, 61, 3);
        // Changing the stride wipes the old footprints first, so the plank in the old gap and the
        // bedrock of the old plot B1 are gone.
        admin(PlotAdminAction.APPLY_STRIDE, 2, 1, 3, 0);
        assertEquals(2, w.store().effectivePlotChunkSize());
        for (int i = 0; i < 6; i++) {
            PlotLayout.PlotBounds b = PlotLayout.bounds(w.store(), i);
            assertColumn(b.minX(), b.minZ(), Blocks.STONE);
            assertColumn(b.maxX(), b.maxZ(), Blocks.STONE);
        }
        assertSame(Blocks.AIR, at(20, 61, 3), "the old footprints were wiped first");
        assertSame(Blocks.AIR, at(40, 55, 3), "the old plot B1 is now in a gap");
    }

    @Test
    void jobInProgressResumesAfterRestart() {
        // 10,000 writes per tick for two ticks leaves the first job part done, which the assertion
        // below checks.
        DraroLiaConfig.BLOCKS_PER_TICK.set(10_000);
        w.tick(2);
        PlotJob active = w.store().activeJob();
        int done = active.done;
        int queued = w.store().queue().size();
        assertTrue(done > 0 && done < active.total);
        // The budget is set again after the restart, before any further tick runs.
        w.restart();
        DraroLiaConfig.BLOCKS_PER_TICK.set(10_000);
        assertEquals(done, w.store().activeJob().done, "the cursor came back");
        assertEquals(queued, w.store().queue().size());
        generateAll();
        for (int i = 0; i < 4; i++) {
            PlotLayout.PlotBounds b = PlotLayout.bounds(w.store(), i);
            assertColumn(b.maxX(), b.maxZ(), Blocks.STONE);
            assertFalse(w.store().plot(i).busy);
        }
    }

    private void claimAndLand() {
        // The first generation runs before the teleport so that the claim job is not queued behind
        // the first-start jobs.
        generateAll();
        action(PlotAction.TELEPORT, 0);
        generateAll();
        // Two more ticks give the move into the build dimension time to happen.
        w.tick(2);
        assertEquals(PlotDimensionKeys.BUILD, w.player.level().dimension());
    }

    /** Sends the action and runs the ticks until its job (and any other) is done. */
    private void run(PlotAction a, int extra) {
        action(a, extra);
        generateAll();
    }

    private void action(PlotAction a, int extra) {
        send(new PlotActionPayload(a.ordinal(), extra));
    }

    private void admin(PlotAdminAction a, int first, int second, int third, int opts) {
        send(new PlotAdminActionPayload(a.ordinal(), first, second, third, opts));
        generateAll();
    }

    private void send(CustomPacketPayload payload) {
        // Sending through the client connection makes the payload go through the same server
        // handler as a real GUI click.
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }

    private void generateAll() {
        // Up to 400 ticks are run. busy(0) is always true, so at least one tick runs even when
        // nothing is queued yet.
        for (int i = 0; i < 400 && busy(i); i++) {
            w.tick(1);
        }
        // busy(1) skips the forced first-tick case, so this checks only the real job, queue and
        // wipe state.
        assertFalse(busy(1), "generation finished");
    }

    private boolean busy(int ticksRun) {
        PlotStore s = w.store();
        // The first-tick override keeps loops running long enough for work that is enqueued during
        // a tick to show up.
        return ticksRun == 0 || s.activeJob() != null || !s.queue().isEmpty() || s.hasOrphanFootprintWipes();
    }

    private boolean said(String text) {
        // A substring match is used, so a message only has to contain the text.
        return w.player.receivedMessages().stream().anyMatch(c -> c.getString().contains(text));
    }

    private void put(int x, int y, int z) {
        w.build().setBlock(new BlockPos(x, y, z), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
    }

    private Block at(int x, int y, int z) {
        return w.build().getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    private void assertColumn(int x, int z, Block floor) {
        assertSame(Blocks.BEDROCK, at(x, 55, z));
        for (int y = 56; y <= 59; y++) {
            assertSame(floor, at(x, y, z), "y=" + y);
        }
        assertSame(Blocks.AIR, at(x, 60, z));
    }
}
