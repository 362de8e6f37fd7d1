// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: only the members build_dim calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to the blocks of a level. */
public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean isClientSide();

    int getMinBuildHeight();

    int getMaxBuildHeight();
}
