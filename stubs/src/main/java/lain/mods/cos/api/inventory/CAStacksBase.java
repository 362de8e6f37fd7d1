// Stand-in for Cosmetic Armor Reworked's lain.mods.cos.api.inventory.CAStacksBase: only the members build_dim uses.
package lain.mods.cos.api.inventory;

import net.neoforged.neoforge.items.ItemStackHandler;

/** A player's cosmetic armour slots: head, chest, legs, feet. */
public class CAStacksBase extends ItemStackHandler {
    /** Number of cosmetic slots. */
    public static final int SLOTS = 4;

    public CAStacksBase() {
        super(SLOTS);
    }
}
