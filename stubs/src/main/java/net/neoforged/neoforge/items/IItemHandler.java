// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandler: only the members build_dim reaches.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots that can be read. */
public interface IItemHandler {
    int getSlots();

    /** The stack in a slot (ItemStack.EMPTY when the slot is empty). */
    ItemStack getStackInSlot(int slot);
}
