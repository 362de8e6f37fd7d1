// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent: only the members build_dim uses.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Posted for each phase of using an item on a block. Cancelling it (see {@link #cancelWithResult})
 * skips the phase and the following ones, and the use ends with the given result.
 */
public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    private final UseOnContext context;
    private final UsePhase phase;
    private ItemInteractionResult cancellationResult;

    public UseItemOnBlockEvent(UseOnContext context, UsePhase phase) {
        this.context = context;
        this.phase = phase;
    }

    public UseOnContext getUseOnContext() {
        return context;
    }

    public UsePhase getUsePhase() {
        return phase;
    }

    public Level getLevel() {
        return context.getLevel();
    }

    public Player getPlayer() {
        return context.getPlayer();
    }

    public ItemStack getItemStack() {
        return context.getItemInHand();
    }

    public InteractionHand getHand() {
        return context.getHand();
    }

    public BlockPos getPos() {
        return context.getClickedPos();
    }

    /** Cancels the use and sets the result it ends with. */
    public void cancelWithResult(ItemInteractionResult result) {
        setCanceled(true);
        cancellationResult = result;
    }

    /** The result set by {@link #cancelWithResult}, or null. */
    public ItemInteractionResult getCancellationResult() {
        return cancellationResult;
    }

    /** The phases of a use, in the order they run. */
    public enum UsePhase {
        /** Before the item's own first-use hook. */
        ITEM_BEFORE_BLOCK,
        /** Before the clicked block's use. */
        BLOCK,
        /** Before the item is used on the block (e.g. a block item placing its block). */
        ITEM_AFTER_BLOCK
    }
}
