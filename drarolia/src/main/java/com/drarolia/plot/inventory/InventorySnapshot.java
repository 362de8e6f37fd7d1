package com.drarolia.plot.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A stashed survival inventory: slot entries {@code {slot, item}}, total experience points,
 * when and where it was taken, and the modded slots (see {@link ModdedSlots}).
 */
public record InventorySnapshot(ListTag slots, int xp, long capturedAtMillis, String sourceDimension,
                                CompoundTag modded) {

    /** @return the number of stashed stacks */
    public int itemCount() {
        return slots.size();
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.put("slots", slots);
        tag.putInt("xp", xp);
        tag.putLong("captured_at", capturedAtMillis);
        tag.putString("source_dim", sourceDimension);
        tag.put("modded", modded);
        return tag;
    }

    public static InventorySnapshot fromNbt(CompoundTag tag) {
        return new InventorySnapshot(tag.getList("slots", Tag.TAG_COMPOUND), tag.getInt("xp"),
                tag.getLong("captured_at"), tag.getString("source_dim"), tag.getCompound("modded"));
    }
}
