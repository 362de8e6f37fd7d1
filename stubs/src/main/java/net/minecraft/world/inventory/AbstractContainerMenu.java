// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: only the members build_dim calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** An open menu: holds the stack carried on the cursor. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int broadcasts;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack == null ? ItemStack.EMPTY : stack;
    }

    /** Sends changed slots to the client; the stand-in counts the calls. */
    public void broadcastChanges() {
        broadcasts++;
    }
}
