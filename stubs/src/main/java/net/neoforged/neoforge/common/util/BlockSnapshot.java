// Stand-in for NeoForge's net.neoforged.neoforge.common.util.BlockSnapshot: only the members build_dim uses.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** The block at a position, captured at one moment; {@link #getCurrentState()} reads the level again. */
public final class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    private BlockSnapshot(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos, BlockState state) {
        // The dimension is dropped and no block entity data is captured, unlike NeoForge's
        // snapshot.
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    /** Captures the block now at {@code pos}. */
    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        return new BlockSnapshot(dimension, level, pos, level.getBlockState(pos));
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The block when the snapshot was taken. */
    public BlockState getState() {
        return state;
    }

    /** The block at the position now. */
    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }
}
