package com.drarolia.plot;

import com.drarolia.config.DraroLiaConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Resumable wipe of a footprint (old plot slots, dropped plots, gap strips) to air over the whole level height,
 * top down, within a block budget per tick. Optionally keeps the bedrock layer or refills it afterwards.
 */
public final class PlotOrphanFootprintWiper {
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private PlotOrphanFootprintWiper() {
    }

    /** One footprint to wipe, with its cursor; PlotStore saves every field but the level heights. */
    public static final class Task {
        public final PlotLayout.PlotBounds bounds;
        public final boolean refillBedrockBase;
        public final boolean preserveBedrockLayerDuringClear;
        /** 0 = not started, 1 = clearing, 2 = refilling bedrock, 3 = done. */
        public int phase;
        public int cursorY;
        public int sweepX;
        public int sweepZ;
        public boolean chunksForced;
        /** Level height range of the sweep, set on each tick (for the progress shown to admins). */
        int bottomY;
        int topY;

        public Task(PlotLayout.PlotBounds bounds, boolean refillBedrockBase, boolean preserveBedrockLayerDuringClear) {
            this.bounds = bounds;
            this.refillBedrockBase = refillBedrockBase;
            this.preserveBedrockLayerDuringClear = preserveBedrockLayerDuringClear;
        }
    }

    /** Does up to {@code budget} block writes of the task; true when the task is complete. */
    public static boolean tick(ServerLevel build, Task task, int budget) {
        PlotLayout.PlotBounds b = task.bounds;
        int bedrockY = DraroLiaConfig.BEDROCK_Y.get();
        task.bottomY = build.getMinBuildHeight();
        task.topY = build.getMaxBuildHeight() - 1;
        // Phase 0 starts at the top layer and the footprint's min corner; the chunks stay forced
        // until the task ends.
        if (task.phase <= 0) {
            PlotChunkLoading.setForced(build, b, true);
            task.chunksForced = true;
            task.cursorY = task.topY;
            task.sweepX = b.minX();
            task.sweepZ = b.minZ();
            task.phase = 1;
        }
        BlockState air = Blocks.AIR.defaultBlockState();
        while (task.phase == 1) {
            if (budget <= 0) {
                return false;
            }
            // A preserved bedrock layer is skipped without spending budget, but the sweep still
            // walks its columns.
            if (!(task.preserveBedrockLayerDuringClear && task.cursorY == bedrockY)) {
                build.setBlock(new BlockPos(task.sweepX, task.cursorY, task.sweepZ), air, FLAGS);
                budget--;
            }
            // After the last column of a layer, drop one layer; below the level bottom, go on to
            // refill or finish.
            if (step(task) && --task.cursorY < task.bottomY) {
                task.phase = task.refillBedrockBase ? 2 : 3;
                task.cursorY = bedrockY;
            }
        }
        while (task.phase == 2) {
            if (budget <= 0) {
                return false;
            }
            // A bedrock_y outside the level height writes nothing, yet still spends budget and
            // ends after one sweep.
            if (bedrockY >= task.bottomY && bedrockY <= task.topY) {
                build.setBlock(new BlockPos(task.sweepX, bedrockY, task.sweepZ), Blocks.BEDROCK.defaultBlockState(), FLAGS);
            }
            budget--;
            if (step(task)) {
                task.phase = 3;
            }
        }
        // Also reached for a task already in phase 3; the flag keeps the chunks from being
        // released twice.
        if (task.chunksForced) {
            PlotChunkLoading.setForced(build, b, false);
            task.chunksForced = false;
        }
        return true;
    }

    /** Moves the sweep to the next column of the layer; true when the layer is finished (sweep back at the start). */
    private static boolean step(Task task) {
        PlotLayout.PlotBounds b = task.bounds;
        // Z varies fastest, then X; the sweep ends reset to (minX, minZ), ready for the next layer
        // or phase.
        if (++task.sweepZ <= b.maxZ()) {
            return false;
        }
        task.sweepZ = b.minZ();
        if (++task.sweepX <= b.maxX()) {
            return false;
        }
        task.sweepX = b.minX();
        return true;
    }
}
