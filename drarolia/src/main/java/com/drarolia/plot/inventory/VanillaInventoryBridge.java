/*
 * Empties the player's vanilla inventory, 2x2 crafting grid and cursor stack the same way when a
 * build session is entered or left, and reports whether any inventory slot still holds a stack.
 */
package com.drarolia.plot.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The vanilla inventory (main, armour, offhand, cursor, crafting grid) for plot build sessions.
 */
public enum VanillaInventoryBridge implements PlotInventoryBridge {
    INSTANCE;

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public boolean hasItemsBlockingBuildEntry(ServerPlayer player) {
        Inventory inv = player.getInventory();
        // Inventory's container size spans the main, armour and offhand slots, so only these are
        // checked; the crafting grid and cursor stack are not counted here.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (!inv.getItem(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearForBuildSession(ServerPlayer player) {
        clear(player);
    }

    @Override
    public void clearWhenLeavingBuildSession(ServerPlayer player) {
        clear(player);
    }

    private static void clear(ServerPlayer player) {
        player.getInventory().clearContent();
        player.inventoryMenu.getCraftSlots().clearContent();
        player.containerMenu.setCarried(ItemStack.EMPTY);
        // Broadcasting both the open menu and the player's own inventory menu sends the emptied
        // slots and cursor to the client; with no other menu open the two are the same menu.
        player.containerMenu.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }
}
