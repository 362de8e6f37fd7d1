// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandlerModifiable: only the members build_dim reaches.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Item slots that can also be overwritten. */
public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
