// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: only the members build_dim calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * A player's game mode, plus the player's block input as the host performs it (stand-in only methods):
 * <ul>
 * <li>{@link #leftClick(BlockPos, Direction)}: posts PlayerInteractEvent.LeftClickBlock; unless cancelled the
 * block breaks (the stand-in mines instantly; in survival the block's item drops).</li>
 * <li>{@link #useItemOn(InteractionHand, BlockPos, Direction)} / {@link #useItemOn(BlockPos, Direction)}:
 * posts PlayerInteractEvent.RightClickBlock; unless cancelled and when the held item is a BlockItem, posts
 * UseItemOnBlockEvent (phase ITEM_AFTER_BLOCK; cancelWithResult stops it), places the block (at the clicked
 * block when that is air, else at its neighbour on the face), then posts BlockEvent.EntityPlaceEvent, whose
 * cancellation puts the replaced block back; survival uses up one item.</li>
 * <li>{@link #placeMulti(List, BlockState, BlockPos)}: places one block type at several positions (as a door
 * or bed does) and posts BlockEvent.EntityMultiPlaceEvent; cancellation puts every replaced block back.</li>
 * </ul>
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        GameType.SURVIVAL.updatePlayerAbilities(player.getAbilities());
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** Switches mode and updates the abilities; false when the mode is already set. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) {
            return false;
        }
        // Unlike the game, no previous mode is kept and other players get no player-info update.
        gameModeForPlayer = type;
        type.updatePlayerAbilities(player.getAbilities());
        player.onUpdateAbilities();
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    /** Stand-in only: a left click on a block face; true when the block was broken. */
    public boolean leftClick(BlockPos pos, Direction face) {
        PlayerInteractEvent.LeftClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face));
        if (event.isCanceled() || gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) {
            return false;
        }
        return player.serverLevel().destroyBlock(pos, !isCreative());
    }

    /** Stand-in only: a right click with the main-hand item on a block face. */
    public ItemInteractionResult useItemOn(BlockPos pos, Direction face) {
        return useItemOn(InteractionHand.MAIN_HAND, pos, face);
    }

    /** Stand-in only: a right click with the item in {@code hand} on a block face. */
    public ItemInteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        ServerLevel level = player.serverLevel();
        PlayerInteractEvent.RightClickBlock click =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
        if (click.isCanceled()) {
            return ItemInteractionResult.FAIL;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem) || gameModeForPlayer == GameType.SPECTATOR) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        Vec3 hitPoint = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        UseOnContext context = new UseOnContext(player, hand, new BlockHitResult(hitPoint, face, pos, false));
        UseItemOnBlockEvent use = NeoForge.EVENT_BUS.post(
                new UseItemOnBlockEvent(context, UseItemOnBlockEvent.UsePhase.ITEM_AFTER_BLOCK));
        if (use.isCanceled()) {
            return use.getCancellationResult();
        }
        BlockPlaceContext place = blockItem.updatePlacementContext(new BlockPlaceContext(context));
        if (place == null || !place.canPlace()) {
            return ItemInteractionResult.FAIL;
        }
        BlockPos target = place.getClickedPos();
        if (level.isOutsideBuildHeight(target)) {
            player.displayClientMessage(Component.translatableWithFallback("build.tooHigh",
                    "Height limit for building is %s", level.getMaxBuildHeight() - 1).withStyle(ChatFormatting.RED), true);
            return ItemInteractionResult.FAIL;
        }
        BlockState against = level.getBlockState(pos);
        BlockState replaced = level.getBlockState(target);
        // Always the default state, unlike the game, where the block picks its state from the
        // placement context (facing, waterlogging).
        level.setBlock(target, blockItem.getBlock().defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE);
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, target);
        BlockEvent.EntityPlaceEvent placed = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, player));
        if (placed.isCanceled()) {
            level.setBlock(target, replaced, Block.UPDATE_CLIENTS);
            return ItemInteractionResult.FAIL;
        }
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return ItemInteractionResult.SUCCESS;
    }

    /** Stand-in only: places {@code state} at every position at once; false when the event was cancelled. */
    public boolean placeMulti(List<BlockPos> positions, BlockState state, BlockPos against) {
        ServerLevel level = player.serverLevel();
        List<BlockState> replaced = new ArrayList<>();
        List<BlockSnapshot> snapshots = new ArrayList<>();
        for (BlockPos p : positions) {
            replaced.add(level.getBlockState(p));
            level.setBlock(p, state, Block.UPDATE_ALL | Block.UPDATE_IMMEDIATE);
            snapshots.add(BlockSnapshot.create(level.dimension(), level, p));
        }
        BlockEvent.EntityMultiPlaceEvent event = NeoForge.EVENT_BUS.post(
                new BlockEvent.EntityMultiPlaceEvent(snapshots, level.getBlockState(against), player));
        if (event.isCanceled()) {
            for (int i = 0; i < positions.size(); i++) {
                level.setBlock(positions.get(i), replaced.get(i), Block.UPDATE_CLIENTS);
            }
            return false;
        }
        return true;
    }
}
