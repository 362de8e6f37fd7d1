package com.drarolia.plot.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * The Curios and Cosmetic Armor Reworked slots, carried by the swap when those mods are loaded.
 * The reflection lives in {@link PlayerInventorySnapshot}; the data is a compound keyed
 * {@code curios:<i>} / {@code cosmeticarmor:<i>}.
 */
public final class ModdedSlots {

    /** Does nothing; used when neither mod is loaded. */
    public static final ModdedSlots NOOP = new ModdedSlots(false);

    private final boolean active;

    private ModdedSlots(boolean active) {
        this.active = active;
    }

    /** @return slots that cover the loaded mods, or {@link #NOOP} */
    public static ModdedSlots detect() {
        ModList mods = ModList.get();
        return mods.isLoaded("curios") || mods.isLoaded("cosmeticarmorreworked") ? new ModdedSlots(true) : NOOP;
    }

    public CompoundTag snapshot(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        if (!active) return tag;
        HolderLookup.Provider registries = player.registryAccess();
        Map<String, CompoundTag> slots = new LinkedHashMap<>();
        PlayerInventorySnapshot.captureCurios(player, slots, registries);
        PlayerInventorySnapshot.captureCosmeticArmor(player, slots, registries);
        slots.forEach(tag::put);
        return tag;
    }

    public void clear(ServerPlayer player) {
        if (!active) return;
        PlayerInventorySnapshot.clearCurios(player);
        PlayerInventorySnapshot.clearCosmeticArmor(player);
    }

    public void restore(ServerPlayer player, CompoundTag data) {
        if (!active) return;
        HolderLookup.Provider registries = player.registryAccess();
        Map<String, CompoundTag> slots = new LinkedHashMap<>();
        for (String key : data.getAllKeys()) {
            slots.put(key, data.getCompound(key));
        }
        PlayerInventorySnapshot.restoreCurios(player, slots, registries);
        PlayerInventorySnapshot.restoreCosmeticArmor(player, slots, registries);
    }
}
