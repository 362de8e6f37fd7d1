// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: only the members build_dim calls.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** The item form of a block; placing it is done by the host (ServerPlayerGameMode.useItemOn). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** Lets the item adjust where it places; plain blocks keep the context. */
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        return context;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
