/*
 * Runs plot jobs straight on the build level by calling PlotGenerator.advance inside
 * PlotChunkLoading.runWithPlotGenBudget, without ticking the server. Each test places blocks with
 * put, runs jobs built by PlotJobs and reads the result back with at and assertColumn.
 * assertColumn expects bedrock at y 55, the floor at 56 to 59 and air at 60. Plot flags on the
 * store (busy, initialized, savedLayout) and its queue and active job are checked between jobs.
 * Within a test the order of runs matters, because each job starts from the blocks the previous
 * one left.
 */
package com.drarolia.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.TestWorld;
import com.drarolia.config.DraroLiaConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Rules of the plot generator: the bands each job writes, the block budget, wipes first, saved layouts, NBT. */
class PlotGeneratorTest {
    /**
     * A new TestWorld is made for each test instance, so build and store are read again in start
     * before every test.
     */
    @RegisterExtension
    final TestWorld w = TestWorld.start();
    private ServerLevel build;
    private PlotStore store;

    @BeforeEach
    void start() {
        build = w.build();
        store = w.store();
    }

    @Test
    void eachJobWritesItsBandsOnly() {
        // The three planks sit above the floor, below the bedrock and in the gap at x 20, outside
        // the 0 to 15 span that plot 0's columns cover.
        put(3, 100, 3, Blocks.OAK_PLANKS);
        put(3, 40, 3, Blocks.OAK_PLANKS);
        put(20, 57, 3, Blocks.OAK_PLANKS);
        run(PlotJobs.makeUnclaimedFull(0));
        assertColumn(3, 3, Blocks.STONE);
        assertSame(Blocks.AIR, at(3, 100, 3), "air above the floor");
        assertSame(Blocks.OAK_PLANKS, at(3, 40, 3), "the void below is only swept with the air option");
        assertSame(Blocks.OAK_PLANKS, at(20, 57, 3), "the gap is not the plot's");
        // A finished unclaimed job leaves the plot neither busy nor initialized; only a claimed
        // job sets initialized.
        assertFalse(store.plot(0).busy || store.plot(0).initialized);

        store.claim(0, UUID.randomUUID(), "Bob", "red_concrete");
        PlotJob full = PlotJobs.makeClaimedFull(0, Blocks.RED_CONCRETE);
        // Option value 1 switches on the include-air sweep that the assertion on the void below
        // checks.
        PlotJobs.applyClearOptions(full, 1);
        run(full);
        assertColumn(15, 15, Blocks.RED_CONCRETE);
        assertSame(Blocks.AIR, at(3, 40, 3), "include-air sweeps the void below the bedrock");
        assertTrue(store.plot(0).initialized && !store.plot(0).busy);

        // y 61 is above the floor top (59) and the air layer (60), so it counts as build and not
        // as floor.
        put(3, 61, 3, Blocks.OAK_PLANKS);
        run(PlotJobs.makeRefloor(0, Blocks.WHITE_CONCRETE));
        assertColumn(3, 3, Blocks.WHITE_CONCRETE);
        assertSame(Blocks.OAK_PLANKS, at(3, 61, 3), "refloor keeps the build");
        // y 57 is inside the floor band, which the air clear must leave alone.
        put(3, 57, 3, Blocks.OAK_PLANKS);
        run(PlotJobs.makeAirClear(0));
        assertSame(Blocks.AIR, at(3, 61, 3));
        assertSame(Blocks.OAK_PLANKS, at(3, 57, 3), "air reset keeps the floor");
        put(3, 61, 3, Blocks.OAK_PLANKS);
        run(PlotJobs.makeClaimedResetAll(0, Blocks.BLUE_CONCRETE));
        assertColumn(3, 3, Blocks.BLUE_CONCRETE);
        assertSame(Blocks.AIR, at(3, 61, 3));

        // With build_max_y at 57, the refloor with a blocked block leaves y 56 as air: the old
        // blue floor is cleared even though nothing replaces it.
        DraroLiaConfig.BUILD_MAX_Y.set(57);
        run(PlotJobs.makeRefloor(0, Blocks.END_PORTAL_FRAME));
        assertSame(Blocks.AIR, at(3, 56, 3), "a blocked floor block is never written");
        run(PlotJobs.makeRefloor(0, Blocks.WHITE_CONCRETE));
        assertSame(Blocks.WHITE_CONCRETE, at(3, 57, 3));
        assertSame(Blocks.AIR, at(3, 58, 3), "no non-air block above build_max_y");
    }

    @Test
    void budgetBoundsWritesAndJobResumes() {
        // The job is enqueued first so that it is in the store's queue, which the progress
        // snapshot below reads as queued.
        PlotJob job = PlotJobs.makeUnclaimedFull(1);
        PlotJobs.enqueue(store, job);
        long before = build.blockWrites();
        PlotJob[] next = new PlotJob[1];
        // A budget of 5000 makes advance stop early and hand back the same job, with its cursor at
        // exactly 5000 writes.
        PlotChunkLoading.runWithPlotGenBudget(5000, () -> next[0] = PlotGenerator.advance(build, store, job));
        assertSame(job, next[0]);
        assertEquals(5000, build.blockWrites() - before);
        assertEquals(5000, job.done);
        assertTrue(store.plot(1).busy && job.chunksForced);
        assertEquals(0, PlotAdminJobProgress.percentForSnapshot(store, 1, true), "queued: 0%");

        // Moving the job from the queue to the active slot switches the snapshot from the fixed
        // queued 0% to its real done/total ratio.
        store.setActiveJob(store.queue().pollFirst());
        int pct = PlotAdminJobProgress.percentForSnapshot(store, 1, true);
        assertTrue(pct > 0 && pct < 100, "progress of the running job: " + pct);
        PlotChunkLoading.runWithPlotGenBudget(5000, () -> next[0] = PlotGenerator.advance(build, store, job));
        assertEquals(10000, job.done, "resumed where it stopped");
        // With an unlimited budget the job runs to the end, and a null return marks it finished.
        PlotChunkLoading.runWithPlotGenBudget(Integer.MAX_VALUE, () -> next[0] = PlotGenerator.advance(build, store, job));
        assertNull(next[0]);
        assertEquals(job.total, job.done);
        assertFalse(store.plot(1).busy);
        assertTrue(build.getForcedChunks().isEmpty(), "chunks are released when the job is done");
        // A floor-top block at x 47 in plot 1 shows the floor was still written after the two
        // resumes.
        assertSame(Blocks.STONE, at(47, 59, 15));
    }

    @Test
    void jobWaitsForOverlappingWipeAndUnclaimedJobHandsOverToClaim() {
        put(5, 57, 5, Blocks.OAK_PLANKS);
        // The orphan wipe is queued before the plot job, and its footprint covers plot 0, as the
        // assertion message inside the loop states.
        store.enqueueOrphanFootprintWipes(List.of(PlotLayout.strideSlotFootprint(0, 2, 2, 2, 0)));
        PlotJobs.enqueue(store, PlotJobs.makeUnclaimedFull(0));
        store.claim(0, w.player.getUUID(), "Alex", "lime_concrete");
        // The unclaimed job already holds plot 0, so the claimed job is refused rather than
        // queued.
        assertFalse(PlotJobs.enqueue(store, PlotJobs.makeClaimedFast(0, Blocks.LIME_CONCRETE)), "one job per plot");
        assertEquals(1, PlotAdminOrphanProgress.volumesRemaining(store));
        // The loop stops after 100 ticks or as soon as nothing is active or queued. Whenever the
        // wipe is still pending and plot 0's job is active, that job must not have advanced.
        for (int i = 0; i < 100 && (store.activeJob() != null || !store.queue().isEmpty()); i++) {
            w.tick(1);
            PlotJob active = store.activeJob();
            if (store.hasOrphanFootprintWipes() && active != null && active.index == 0) {
                assertEquals(0, active.done, "the plot waits for the wipe over it");
            }
        }
        assertFalse(store.hasOrphanFootprintWipes());
        // -1 is what the snapshot reports once no orphan wipe is left.
        assertEquals(-1, PlotAdminOrphanProgress.percentForSnapshot(store));
        assertColumn(5, 5, Blocks.LIME_CONCRETE);
        assertTrue(store.plot(0).initialized, "the claim made during the unclaimed job is laid after it");
    }

    @Test
    void layoutRestoreRebuildsSavedFloorWithoutBlockedBlocks() {
        run(PlotJobs.makeUnclaimedFull(0));
        put(4, 59, 4, Blocks.OAK_PLANKS);
        CompoundTag layout = PlotSavedLayout.capture(build, PlotLayout.bounds(store, 0));
        // One entry per block of the 16 x 16 footprint over the four floor layers, 56 to 59: 16 *
        // 16 * 4 = 1024.
        assertEquals(16 * 16 * 4, layout.getList("blocks", 10).size());
        CompoundTag frame = new CompoundTag();
        // Tag type 10 is a compound list and 3 an int list. The new entry copies the position of
        // the first block, which is (0, 56, 0) per the assertion below.
        frame.put("pos", layout.getList("blocks", 10).getCompound(0).getList("pos", 3).copy());
        // The palette size is read before the frame is appended, so this index points at the
        // frame's new palette entry.
        frame.putInt("state", layout.getList("palette", 10).size());
        ListTag palette = layout.getList("palette", 10);
        palette.add(NbtUtils.writeBlockState(Blocks.END_PORTAL_FRAME.defaultBlockState()));
        ListTag blocks = layout.getList("blocks", 10);
        // The first entry is removed and the frame entry added in its place, so that position is
        // covered only by the blocked block.
        blocks.remove(0);
        blocks.add(frame);
        store.plot(0).savedLayout = layout;

        run(PlotJobs.makeRefloor(0, Blocks.WHITE_CONCRETE));
        put(4, 60, 4, Blocks.OAK_PLANKS);
        run(PlotJobs.makeLayoutRestore(0));
        assertSame(Blocks.OAK_PLANKS, at(4, 59, 4));
        assertSame(Blocks.STONE, at(9, 56, 9));
        assertSame(Blocks.AIR, at(0, 56, 0), "the blocked block is left out");
        assertSame(Blocks.OAK_PLANKS, at(4, 60, 4), "only the floor layers are rebuilt");
    }

    @Test
    void jobFieldsRoundTripThroughNbt() {
        PlotJob job = PlotJobs.makeClaimedResetAll(3, Blocks.CYAN_CONCRETE);
        // Clear option value 3 is set so that includeAir has a value other than its default to
        // carry through the round trip.
        PlotJobs.applyClearOptions(job, 3);
        job.step = 1;
        job.pos = 77;
        job.done = 1234;
        job.total = 9999;
        job.chunksForced = true;
        PlotJob back = PlotSerialization.readJob(PlotSerialization.writeJob(job));
        // All listed fields are packed into one List, so a single equals compares them in order.
        assertEquals(List.of(job.kind, job.index, job.floor, job.includeAir, job.step, job.pos, job.done, job.total,
                job.chunksForced), List.of(back.kind, back.index, back.floor, back.includeAir, back.step, back.pos,
                back.done, back.total, back.chunksForced));
        CompoundTag unknown = PlotSerialization.writeJob(job);
        // A kind name that no job kind matches makes readJob return null instead of failing.
        unknown.putString("kind", "OLD_KIND");
        assertNull(PlotSerialization.readJob(unknown));
    }

    private void run(PlotJob job) {
        // The budget is unlimited, but a job may still come back from advance to continue, so up
        // to ten calls are made. A job that needs more than ten fails the finish assertion.
        PlotChunkLoading.runWithPlotGenBudget(Integer.MAX_VALUE, () -> {
            PlotJob j = job;
            for (int i = 0; i < 10 && j != null; i++) {
                j = PlotGenerator.advance(build, store, j);
            }
            assertNull(j, "job finished");
        });
    }

    private void put(int x, int y, int z, Block block) {
        build.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL);
    }

    private Block at(int x, int y, int z) {
        return build.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    /** Bedrock at bedrock_y, {@code floor} up to floor_top_y, air just above. */
    private void assertColumn(int x, int z, Block floor) {
        assertSame(Blocks.BEDROCK, at(x, 55, z));
        for (int y = 56; y <= 59; y++) {
            assertSame(floor, at(x, y, z), "y=" + y);
        }
        assertSame(Blocks.AIR, at(x, 60, z));
    }
}
