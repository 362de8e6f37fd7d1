package com.drarolia.plot.inventory;

import com.drarolia.config.DraroLiaFeatures;
import com.drarolia.plot.PlotLayout;
import com.drarolia.plot.PlotStore;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Halts the inventory mixing between dimensions by stashing and restoring the player's inventory.
 *
 * <p>Decisions come from {@link DraroLiaInventoryRules}; all NBT work is delegated to {@link InventoryCodec}.
 */
public final class DraroLiaInventoryHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Stays NOOP until the first handle call detects modded slots; detection runs once per server
     * process.
     */
    private static ModdedSlots moddedSlots = ModdedSlots.NOOP;
    private static boolean moddedResolved;

    private DraroLiaInventoryHandler() {}

    /**
     * Transfers items and xp for entering or exiting the Build Dim (depending on where player is transferring to).
     *
     * @param player a player crossing a dimension edge.
     */
    public static void handle(ServerPlayer player) {
        // When disabled, pending snapshots are neither restored nor cleared.
        if (!DraroLiaFeatures.isDimensionEnabled()) return;
        resolveModdedSlotsOnce();

        // The store always comes from the overworld, so the snapshot is found whichever dimension
        // the player is in.
        PlotStore store = PlotStore.get(player.getServer().overworld());
        boolean enteringBuild = PlotLayout.isBuildDimension(player.level());
        boolean hasPending = store.getBuildInventorySnapshot(player.getUUID()).isPresent();

        switch (DraroLiaInventoryRules.decide(enteringBuild, hasPending)) {
            case SNAPSHOT_AND_CLEAR -> {
                InventorySnapshot snap = InventoryCodec.capture(player, moddedSlots);
                store.putBuildInventorySnapshot(player.getUUID(), snap.toNbt());
                // Clearing only after the snapshot is stored means a failure in capture or put
                // leaves the player's items in place rather than lost.
                InventoryCodec.clearAll(player, moddedSlots);
                LOGGER.info("Build Dim: snapshot+clear for {} entering {} ({} items, {} xp)",
                        player.getGameProfile().getName(), player.level().dimension().location(),
                        snap.itemCount(), snap.xp());
            }
            case CLEAR_ONLY -> {
                InventoryCodec.clearAll(player, moddedSlots);
                LOGGER.debug("Build Dim: clear for {} entering {}", player.getGameProfile().getName(),
                        player.level().dimension().location());
            }
            case CLEAR_AND_RESTORE -> {
                CompoundTag tag = store.takeBuildInventorySnapshot(player.getUUID());
                // The snapshot is removed by take, so a missing one leaves the current inventory
                // untouched.
                if (tag == null) return;
                InventorySnapshot snap = InventorySnapshot.fromNbt(tag);
                // Clearing before restoring drops anything gained in the Build Dim, so it never
                // mixes with the returned inventory.
                InventoryCodec.clearAll(player, moddedSlots);
                InventoryCodec.restore(player, snap, moddedSlots);
                LOGGER.info("Build Dim: restored {} items / {} xp for {} arriving in {}",
                        snap.itemCount(), snap.xp(), player.getGameProfile().getName(),
                        player.level().dimension().location());
            }
            default -> { /* nothing to do */ }
        }
    }

    /**
     * @return true when an Build Dim inventory restoration is pending for {@code player}.
     */
    public static boolean hasPendingSnapshot(ServerPlayer player) {
        return PlotStore.get(player.getServer().overworld())
                .getBuildInventorySnapshot(player.getUUID()).isPresent();
    }

    private static void resolveModdedSlotsOnce() {
        if (!moddedResolved) {
            moddedSlots = ModdedSlots.detect();
            moddedResolved = true;
        }
    }
}
