// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: only what build_dim reaches.
package top.theillusivec4.curios.api.type.capability;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** An entity's Curios inventory. */
public interface ICuriosItemHandler {
    /** Every equipped curio slot, as one list of slots. */
    IItemHandlerModifiable getEquippedCurios();
}
