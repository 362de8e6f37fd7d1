package com.drarolia.plot.inventory;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/**
 * Registers {@link PlotInventoryBridge} implementations, kept sorted by priority.
 */
public final class PlotInventoryRegistry {
    /**
     * Copy-on-write lets loops iterate a snapshot, so a register during iteration never throws
     * ConcurrentModificationException.
     */
    private static final List<PlotInventoryBridge> BRIDGES = new CopyOnWriteArrayList<>();

    private PlotInventoryRegistry() {
    }

    public static void bootstrap() {
        // Clearing first means repeated bootstraps do not register duplicates.
        BRIDGES.clear();
        register(VanillaInventoryBridge.INSTANCE);
        CosmeticArmorInventoryBridge.tryRegister();
        CuriosReflectionInventoryBridge.tryRegister();
    }

    public static void register(PlotInventoryBridge bridge) {
        BRIDGES.add(bridge);
        // List.sort is stable, so bridges with equal priority keep their registration order.
        BRIDGES.sort(Comparator.comparingInt(PlotInventoryBridge::priority));
    }

    public static boolean hasAnythingBlockingBuildEntry(ServerPlayer player) {
        for (PlotInventoryBridge bridge : BRIDGES) {
            // Stops at the first bridge reporting items; later bridges are not queried.
            if (bridge.hasItemsBlockingBuildEntry(player)) {
                return true;
            }
        }
        return false;
    }

    public static void clearForBuildSession(ServerPlayer player) {
        // Every bridge runs in priority order. An unchecked exception from one skips the rest.
        for (PlotInventoryBridge bridge : BRIDGES) {
            bridge.clearForBuildSession(player);
        }
    }

    public static void clearWhenLeavingBuildSession(ServerPlayer player) {
        for (PlotInventoryBridge bridge : BRIDGES) {
            bridge.clearWhenLeavingBuildSession(player);
        }
    }
}
