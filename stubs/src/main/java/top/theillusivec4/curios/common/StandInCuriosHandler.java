// Stand-in for Curios' inventory implementation: a few plain slots per player.
package top.theillusivec4.curios.common;

import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** A player's curio slots (e.g. two rings, a necklace, a belt). Public so reflective lookups can call it. */
public final class StandInCuriosHandler implements ICuriosItemHandler {
    /** Number of equipped curio slots. */
    public static final int SLOTS = 4;

    private final ItemStackHandler equipped = new ItemStackHandler(SLOTS);

    @Override
    public IItemHandlerModifiable getEquippedCurios() {
        return equipped;
    }
}
