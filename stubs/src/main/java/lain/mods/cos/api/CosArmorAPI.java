// Stand-in for Cosmetic Armor Reworked's lain.mods.cos.api.CosArmorAPI: only the members build_dim uses.
package lain.mods.cos.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lain.mods.cos.api.inventory.CAStacksBase;

/** Gives each player (by UUID) a set of cosmetic armour slots, created empty on first use. */
public final class CosArmorAPI {
    private static final Map<UUID, CAStacksBase> STACKS = new ConcurrentHashMap<>();

    private CosArmorAPI() {
    }

    /** The cosmetic armour slots of a player. */
    public static CAStacksBase getCAStacks(UUID uuid) {
        return STACKS.computeIfAbsent(uuid, id -> new CAStacksBase());
    }
}
