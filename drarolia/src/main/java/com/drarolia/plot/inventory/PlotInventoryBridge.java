package com.drarolia.plot.inventory;

import net.minecraft.server.level.ServerPlayer;

/**
 * Optional inventory integration (armor layers, curios, etc.) for plot build sessions.
 */
public interface PlotInventoryBridge {
    /**
     * Lower runs first.
     */
    int priority();

    /**
     * True if any slot this bridge covers holds a non-empty stack.
     */
    boolean hasItemsBlockingBuildEntry(ServerPlayer player);

    void clearForBuildSession(ServerPlayer player);

    void clearWhenLeavingBuildSession(ServerPlayer player);
}
