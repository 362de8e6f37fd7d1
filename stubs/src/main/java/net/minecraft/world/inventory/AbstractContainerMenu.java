// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: only the members build_dim calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** An open menu: holds the stack carried on the cursor. */
public abstract class AbstractContainerMenu {
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack == null ? ItemStack.EMPTY : stack;
    }

    /** Sends changed slots to the client; the stand-in has no client to send to. */
    public void broadcastChanges() {
    }
}
