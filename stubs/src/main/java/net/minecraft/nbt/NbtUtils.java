// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: only the members build_dim calls.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** NBT helpers for block states. */
public final class NbtUtils {
    private NbtUtils() {
    }

    /** Reads {@code {Name:"ns:id"}}; an unknown or missing name gives air. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.contains("Name", Tag.TAG_STRING)) {
            return Blocks.AIR.defaultBlockState();
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        if (id == null) {
            return Blocks.AIR.defaultBlockState();
        }
        // A Properties entry is ignored here; the game's reader applies it.
        return blocks.lookup(id).map(Block::defaultBlockState).orElse(Blocks.AIR.defaultBlockState());
    }

    /** Writes {@code {Name:"ns:id"}} (stand-in blocks have no properties). */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        return tag;
    }
}
