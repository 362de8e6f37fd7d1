package com.drarolia.plot.inventory;

import com.drarolia.DraroLiaMod;
import com.mojang.logging.LogUtils;

import lain.mods.cos.api.CosArmorAPI;
import lain.mods.cos.api.inventory.CAStacksBase;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Clears Cosmetic Armor Reworked slots for plot build sessions.
 */
public final class CosmeticArmorInventoryBridge implements PlotInventoryBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The mod check comes first, so the Cosmetic Armor API classes are touched only when that mod
     * is present.
     */
    public static void tryRegister() {
        if (!ModList.get().isLoaded("cosmeticarmorreworked")) {
            return;
        }
        try {
            PlotInventoryRegistry.register(new CosmeticArmorInventoryBridge());
            DraroLiaMod.LOGGER.debug("Build Dim: Cosmetic Armor Reworked inventory bridge active.");
        } catch (Throwable t) {
            LOGGER.warn("Build Dim: Cosmetic Armor Reworked bridge failed to register: {}", t.toString());
        }
    }

    @Override
    public int priority() {
        // Runs before the Curios bridge (50).
        return 40;
    }

    @Override
    public boolean hasItemsBlockingBuildEntry(ServerPlayer player) {
        CAStacksBase stacks = CosArmorAPI.getCAStacks(player.getUUID());
        // If the player has no cosmetic stacks, there is nothing to block entry.
        if (stacks == null) {
            return false;
        }
        for (int i = 0; i < stacks.getSlots(); i++) {
            if (!stacks.getStackInSlot(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearForBuildSession(ServerPlayer player) {
        clearStacks(CosArmorAPI.getCAStacks(player.getUUID()));
    }

    @Override
    public void clearWhenLeavingBuildSession(ServerPlayer player) {
        clearStacks(CosArmorAPI.getCAStacks(player.getUUID()));
    }

    /**
     * Entering and leaving both overwrite every slot with EMPTY. Nothing here keeps the old
     * stacks.
     */
    private static void clearStacks(CAStacksBase stacks) {
        if (stacks == null) {
            return;
        }
        ItemStack empty = ItemStack.EMPTY;
        for (int i = 0; i < stacks.getSlots(); i++) {
            stacks.setStackInSlot(i, empty);
        }
    }
}
