// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: only the members build_dim calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player's own inventory screen, with its 2x2 crafting grid. */
public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // Ignores its arguments and builds no slots, unlike Minecraft's menu.
        super(0);
    }

    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }
}
