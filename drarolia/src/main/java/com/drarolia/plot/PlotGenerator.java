package com.drarolia.plot;

import com.drarolia.config.DraroLiaConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes plot terrain within the tick's block budget ({@link PlotChunkLoading}). Bands of a plot footprint:
 * void below {@code bedrock_y} (air), one bedrock layer at {@code bedrock_y}, floor layers up to {@code floor_top_y},
 * air from there to the top of the level. No non-air block is written above {@code build_max_y} and no blocked block
 * anywhere. Each job kind writes only some of the bands; {@code includeAir} adds the void below the bedrock.
 */
public final class PlotGenerator {
    /** Send to clients, skip neighbour shape updates. */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private PlotGenerator() {
    }

    /** Works on the job from its cursor; returns the job to keep running, or null when it is done. */
    public static PlotJob advance(ServerLevel build, PlotStore store, PlotJob job) {
        // An index outside the current plot count ends the job; a stored entry for it, if any, is
        // released from busy.
        if (job.index < 0 || job.index >= PlotLayout.totalPlots(store)) {
            PlotStore.PlotEntry gone = store.plotIfPresent(job.index);
            if (gone != null) {
                gone.busy = false;
            }
            return null;
        }
        PlotLayout.PlotBounds b = PlotLayout.bounds(store, job.index);
        // Returns without moving the cursor, so the job retries each tick until no queued wipe
        // overlaps the plot.
        if (waitsForWipe(store, b)) {
            return job;
        }
        PlotStore.PlotEntry entry = store.plot(job.index);
        entry.busy = true;
        // Chunks are forced once per job; the flag on the job keeps later ticks from forcing them
        // again.
        if (!job.chunksForced) {
            PlotChunkLoading.setForced(build, b, true);
            job.chunksForced = true;
        }
        int depth = b.maxZ() - b.minZ() + 1;
        int area = (b.maxX() - b.minX() + 1) * depth;
        List<Pass> passes = passes(build, job, entry);
        if (job.total <= 0) {
            for (Pass p : passes) {
                job.total += p.size(area);
            }
        }
        store.setDirty();
        // job.step and job.pos index into the pass list, which is rebuilt on every call, so the
        // job resumes where the budget ran out.
        while (job.step < passes.size()) {
            Pass p = passes.get(job.step);
            int size = p.size(area);
            while (job.pos < size) {
                // Budget is checked before each write; returning here keeps step and pos, so the
                // next tick starts at the same block.
                if (!PlotChunkLoading.hasBudget()) {
                    return job;
                }
                if (p.blocks == null) {
                    // pos runs top-down layer by layer, with Z fastest. For a 16x16 footprint
                    // (area 256, depth 16), pos 300 is y = yHi - 1, rem 44, x = minX + 2, z = minZ
                    // + 12.
                    int rem = job.pos % area;
                    BlockPos at = new BlockPos(b.minX() + rem / depth, p.yHi - job.pos / area, b.minZ() + rem % depth);
                    write(build, at, p.state);
                } else {
                    placeSaved(build, b, p, job.pos);
                }
                PlotChunkLoading.spend();
                job.pos++;
                job.done++;
            }
            job.step++;
            job.pos = 0;
        }
        PlotChunkLoading.setForced(build, b, false);
        job.chunksForced = false;
        // busy stays set, since the returned job goes on working the same plot.
        if (job.kind.unclaimed() && entry.claimed && !entry.initialized) {
            // Claimed while this job was queued (its own claim job was refused): lay the owner's floor next.
            return PlotJobs.makeClaimedFast(job.index, PlotFloorPalette.blockForKey(entry.floorKey));
        }
        entry.busy = false;
        // An unclaimed plot ends uninitialized; only a claimed one is marked initialized.
        entry.initialized = entry.claimed;
        return null;
    }

    /** Writes {@code state}, or air where a non-air block is not allowed. */
    private static void write(ServerLevel build, BlockPos at, BlockState state) {
        // Air is always written, even above build_max_y.
        if (!state.isAir() && (at.getY() > DraroLiaConfig.BUILD_MAX_Y.get() || BlockedPlotMutations.isBlockedBlock(state))) {
            state = Blocks.AIR.defaultBlockState();
        }
        build.setBlock(at, state, FLAGS);
    }

    /** Whether a queued footprint wipe overlaps the plot: it must finish first, or it would undo the plot. */
    private static boolean waitsForWipe(PlotStore store, PlotLayout.PlotBounds b) {
        for (PlotOrphanFootprintWiper.Task t : store.orphanFootprintWipes()) {
            PlotLayout.PlotBounds w = t.bounds;
            if (w.minX() <= b.maxX() && w.maxX() >= b.minX() && w.minZ() <= b.maxZ() && w.maxZ() >= b.minZ()) {
                return true;
            }
        }
        return false;
    }

    private static List<Pass> passes(ServerLevel build, PlotJob job, PlotStore.PlotEntry entry) {
        int bottom = build.getMinBuildHeight();
        int top = build.getMaxBuildHeight() - 1;
        int bedrockY = DraroLiaConfig.BEDROCK_Y.get();
        int floorTop = DraroLiaConfig.FLOOR_TOP_Y.get();
        BlockState air = Blocks.AIR.defaultBlockState();
        // Unclaimed jobs always take the unclaimed floor; otherwise the job's own floor wins over
        // the entry's key.
        Block floorBlock = job.kind.unclaimed() ? PlotFloorPalette.blockForKey(PlotFloorPalette.UNCLAIMED_KEY)
                : job.floor != null ? job.floor : PlotFloorPalette.blockForKey(entry.floorKey);
        Pass above = Pass.fill(floorTop + 1, top, air, bottom, top);
        Pass bedrock = Pass.fill(bedrockY, bedrockY, Blocks.BEDROCK.defaultBlockState(), bottom, top);
        Pass floor = Pass.fill(bedrockY + 1, floorTop, floorBlock.defaultBlockState(), bottom, top);
        // Order matters: air above is cleared first, and LAYOUT_RESTORE empties the floor band
        // before placing saved blocks in it.
        List<Pass> out = new ArrayList<>(switch (job.kind) {
            case UNCLAIMED_FAST, CLAIMED_FAST -> List.of(bedrock, floor);
            case UNCLAIMED_FULL, CLAIMED_FULL -> List.of(above, bedrock, floor);
            case AIR_CLEAR -> List.of(above);
            case REFLOOR -> List.of(floor);
            case CLAIMED_RESET_ALL -> List.of(above, floor);
            case LAYOUT_RESTORE -> List.of(Pass.fill(bedrockY + 1, floorTop, air, bottom, top), Pass.saved(build, entry));
        });
        if (job.includeAir) {
            out.add(Pass.fill(bottom, bedrockY - 1, air, bottom, top));
        }
        return out;
    }

    /** Places entry {@code i} of the saved layout, relative to the plot's north-west corner (y absolute). */
    private static void placeSaved(ServerLevel build, PlotLayout.PlotBounds b, Pass p, int i) {
        CompoundTag block = p.blocks.getCompound(i);
        ListTag xyz = block.getList("pos", Tag.TAG_INT);
        int s = block.getInt("state");
        // A malformed entry writes nothing but still counts as one step of budget and progress.
        if (xyz.size() != 3 || s < 0 || s >= p.palette.size()) {
            return;
        }
        BlockPos o = b.nwCorner();
        BlockPos at = new BlockPos(o.getX() + xyz.getInt(0), o.getY() + xyz.getInt(1), o.getZ() + xyz.getInt(2));
        BlockState state = p.palette.get(s);
        // Saved blocks land only inside the footprint, above the bedrock layer and at or below
        // build_max_y.
        boolean inside = at.getX() <= b.maxX() && at.getZ() <= b.maxZ() && at.getX() >= b.minX() && at.getZ() >= b.minZ()
                && at.getY() > DraroLiaConfig.BEDROCK_Y.get() && at.getY() <= DraroLiaConfig.BUILD_MAX_Y.get();
        if (inside && !BlockedPlotMutations.isBlockedBlock(state)) {
            build.setBlock(at, state, FLAGS);
        }
    }

    /** One band of Y layers filled with a state, or the saved layout's block list. */
    private record Pass(int yLo, int yHi, BlockState state, ListTag blocks, List<BlockState> palette) {
        static Pass fill(int yLo, int yHi, BlockState state, int bottom, int top) {
            return new Pass(Math.max(yLo, bottom), Math.min(yHi, top), state, null, null);
        }

        static Pass saved(ServerLevel build, PlotStore.PlotEntry entry) {
            // With no saved layout the lists are empty, so the pass has size 0.
            CompoundTag layout = entry.savedLayout == null ? new CompoundTag() : entry.savedLayout;
            List<BlockState> palette = new ArrayList<>();
            ListTag paletteTag = layout.getList("palette", Tag.TAG_COMPOUND);
            for (int i = 0; i < paletteTag.size(); i++) {
                palette.add(NbtUtils.readBlockState(build.holderLookup(Registries.BLOCK), paletteTag.getCompound(i)));
            }
            return new Pass(0, -1, null, layout.getList("blocks", Tag.TAG_COMPOUND), palette);
        }

        int size(int area) {
            // Math.max keeps a band clamped away by the level height (yLo above yHi) at size 0.
            return blocks != null ? blocks.size() : Math.max(0, yHi - yLo + 1) * area;
        }
    }
}
