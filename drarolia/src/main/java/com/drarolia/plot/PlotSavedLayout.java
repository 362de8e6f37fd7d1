/*
 * Copies a plot's floor layers out of the build level into a structure-style NBT compound. capture
 * scans the footprint between the configured bedrock and floor-top heights, clipped to the level's
 * build limits, and skips air. Each other block is stored with its offset from the plot corner and
 * an index into a palette that gains each state the first time it is seen.
 */
package com.drarolia.plot;

import com.drarolia.config.DraroLiaConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A plot's floor as structure NBT: {@code palette} (block states) and {@code blocks} ({@code pos} relative to the
 * plot's north-west corner, whose y is 0, so y stays absolute; {@code state} = palette index). Air is left out.
 */
public final class PlotSavedLayout {

    private PlotSavedLayout() {
    }

    /** Captures the floor layers ({@code bedrock_y + 1} .. {@code floor_top_y}) of the footprint. */
    public static CompoundTag capture(ServerLevel build, PlotLayout.PlotBounds bounds) {
        // The clamping keeps the scan inside the level; if yLo ends up above yHi, the loop never
        // runs and both lists stay empty.
        int yLo = Math.max(DraroLiaConfig.BEDROCK_Y.get() + 1, build.getMinBuildHeight());
        int yHi = Math.min(DraroLiaConfig.FLOOR_TOP_Y.get(), build.getMaxBuildHeight() - 1);
        BlockPos o = bounds.nwCorner();
        ListTag palette = new ListTag();
        ListTag blocks = new ListTag();
        Map<BlockState, Integer> ids = new HashMap<>();
        for (int y = yLo; y <= yHi; y++) {
            for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockState state = build.getBlockState(new BlockPos(x, y, z));
                    if (state.isAir()) {
                        continue;
                    }
                    // computeIfAbsent appends a state to the palette only once; its index is
                    // palette.size() - 1 right after the add, so the first state found is 0 and
                    // the next new one is 1.
                    int id = ids.computeIfAbsent(state, s -> {
                        palette.add(NbtUtils.writeBlockState(s));
                        return palette.size() - 1;
                    });
                    CompoundTag block = new CompoundTag();
                    block.put("pos", ints(x - o.getX(), y - o.getY(), z - o.getZ()));
                    block.putInt("state", id);
                    blocks.add(block);
                }
            }
        }
        CompoundTag root = new CompoundTag();
        // The height counts from the corner's y up to yHi, so corner y 0 and yHi 64 give 65; the
        // max with 0 stops a negative height.
        root.put("size", ints(bounds.maxX() - bounds.minX() + 1, Math.max(0, yHi + 1 - o.getY()), bounds.maxZ() - bounds.minZ() + 1));
        root.put("palette", palette);
        root.put("blocks", blocks);
        return root;
    }

    private static ListTag ints(int a, int b, int c) {
        ListTag list = new ListTag();
        list.add(IntTag.valueOf(a));
        list.add(IntTag.valueOf(b));
        list.add(IntTag.valueOf(c));
        return list;
    }
}
