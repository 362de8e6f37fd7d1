package com.drarolia.plot;

import com.drarolia.config.DraroLiaConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/** Blocks that may not be placed, or not be right-clicked, in the build dimension (server config lists). */
public final class BlockedPlotMutations {
    /** Always placeable, even if an old config still lists it; opening it is blocked by the right-click list. */
    private static final String ENDER_CHEST = "minecraft:ender_chest";

    private BlockedPlotMutations() {
    }

    /** True when the block's id is in {@code blocked_block_placements} (ender chest excepted). */
    public static boolean isBlockedBlock(BlockState state) {
        String id = idOf(state);
        return id != null && !id.equals(ENDER_CHEST) && listed(DraroLiaConfig.BLOCKED_BLOCK_PLACEMENTS.get(), id);
    }

    /** True when the block's id is in {@code blocked_block_right_clicks}. */
    public static boolean isRightClickBlockedBlock(BlockState state) {
        String id = idOf(state);
        return id != null && listed(DraroLiaConfig.BLOCKED_BLOCK_RIGHT_CLICKS.get(), id);
    }

    private static String idOf(BlockState state) {
        if (state == null || state.isAir()) {
            return null;
        }
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().toLowerCase(Locale.ROOT);
    }

    private static boolean listed(List<? extends String> ids, String id) {
        for (String entry : ids) {
            if (entry != null && entry.trim().toLowerCase(Locale.ROOT).equals(id)) {
                return true;
            }
        }
        return false;
    }
}
