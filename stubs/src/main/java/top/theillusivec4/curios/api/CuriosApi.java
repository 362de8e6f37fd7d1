// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi: only the members build_dim reaches (by reflection).
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.StandInCuriosHandler;

/** Gives each player (by UUID) a Curios inventory, created empty on first use; other entities have none. */
public final class CuriosApi {
    private static final Map<UUID, ICuriosItemHandler> INVENTORIES = new ConcurrentHashMap<>();

    private CuriosApi() {
    }

    /** The Curios inventory of an entity, if it has one. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) {
            return Optional.empty();
        }
        return Optional.of(INVENTORIES.computeIfAbsent(entity.getUUID(), id -> new StandInCuriosHandler()));
    }
}
