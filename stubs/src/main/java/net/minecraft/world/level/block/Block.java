// Stand-in for Minecraft's net.minecraft.world.level.block.Block: only the members build_dim calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/** A block type; the stand-in's blocks have one state each. */
public class Block implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = 3;

    private final BlockState defaultState;
    Item item;

    public Block() {
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The block item registered under the same id (air for none). */
    @Override
    public Item asItem() {
        return item != null ? item : Items.AIR;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block");
    }

    public MutableComponent getName() {
        // Adds an English fallback made from the id; Minecraft gives a plain translatable
        // component.
        return Component.translatableWithFallback(getDescriptionId(), Items.prettyName(BuiltInRegistries.BLOCK.getKey(this)));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
