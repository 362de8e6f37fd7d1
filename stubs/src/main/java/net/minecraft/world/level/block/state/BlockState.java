// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: only the members build_dim calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A block in the world; the stand-in has no block properties, so each block has one state. */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Whether placing a block into this position replaces it (only air in the stand-in). */
    public boolean canBeReplaced() {
        // Only air counts here, while Minecraft also lets replaceable blocks such as grass be
        // replaced.
        return isAir();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
