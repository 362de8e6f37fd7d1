/*
 * Holds one build-session inventory snapshot per player in the overworld's PlotStore, keyed by
 * UUID. A session start saves the inventory and then empties it. A session end empties the
 * inventory, restores the saved one and deletes the snapshot.
 */
package com.drarolia.plot.inventory;

import com.drarolia.plot.PlotStore;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerInventorySnapshots {
    private PlayerInventorySnapshots() {
    }

    public static boolean hasSnapshot(ServerPlayer player) {
        return getStoredTag(player.getUUID(), player).isPresent();
    }

    /**
     * Store the player's current inventory once, then clear it for the build session.
     */
    public static void beginSession(ServerPlayer player) {
        // An existing snapshot is never overwritten, so a repeated session start only clears the
        // inventory and the first saved inventory survives.
        if (hasSnapshot(player)) {
            PlayerInventorySnapshot.clearLiveInventory(player);
            return;
        }
        PlayerInventorySnapshot captured = PlayerInventorySnapshot.capture(player);
        store(player.getUUID(), player, captured.saveTag());
        PlayerInventorySnapshot.clearLiveInventory(player);
    }

    public static void endSession(ServerPlayer player) {
        Optional<CompoundTag> tag = getStoredTag(player.getUUID(), player);
        // Without a stored snapshot the live inventory is left untouched.
        if (tag.isEmpty()) {
            return;
        }
        // Clearing comes first so restored items do not merge with items gained during the
        // session.
        PlayerInventorySnapshot.clearLiveInventory(player);
        PlayerInventorySnapshot.loadTag(tag.get()).ifPresent(snap -> snap.apply(player));
        // The snapshot is deleted even if loading the tag yields nothing.
        clearStored(player.getUUID(), player);
    }

    private static Optional<CompoundTag> getStoredTag(UUID playerId, ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        return store.getBuildInventorySnapshot(playerId);
    }

    private static void store(UUID playerId, ServerPlayer player, CompoundTag tag) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        store.putBuildInventorySnapshot(playerId, tag);
    }

    private static void clearStored(UUID playerId, ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        store.clearBuildInventorySnapshot(playerId);
    }
}
