/*
 * Connects NeoForge game events to the plot system for the build dimension, with all handlers
 * static and subscribed under the "build_dim" mod id. Server and player ticks, respawn, login and
 * logout hand work to PlotTickProcessor, PlotGameplayService and the inventory handler. The other
 * handlers veto actions: configured commands, block placement above BUILD_MAX_Y or of blocked
 * blocks, right clicks on restricted blocks, and item entities carrying voided stacks that try to
 * enter the build dimension. Clicks with the configured selection tool store plot corners A and B
 * in the overworld's PlotStore, keyed by player UUID.
 */
package com.drarolia.event;

import com.drarolia.config.DraroLiaConfig;
import com.drarolia.plot.BlockedPlotMutations;
import com.drarolia.plot.PlotExploitSanitizer;
import com.drarolia.plot.PlotGameplayService;
import com.drarolia.plot.PlotLayout;
import com.drarolia.plot.PlotStore;
import com.drarolia.plot.PlotTickProcessor;
import com.drarolia.plot.inventory.DraroLiaInventoryHandler;
import com.mojang.brigadier.ParseResults;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "build_dim")
public final class PlotGameEvents {
    /**
     * Private constructor, since the class holds only static handlers.
     */
    private PlotGameEvents() {
    }

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // An empty list can never match, so parsing and normalizing the command line is skipped
        // entirely.
        if (DraroLiaConfig.BLOCKED_COMMANDS.get().isEmpty()) {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Console, command blocks and non-player entities are never blocked.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // With the build-dimension-only flag on, players in any other dimension may still run
        // listed commands.
        if (DraroLiaConfig.BLOCKED_COMMANDS_ONLY_IN_BUILD_DIMENSION.get()
                && !PlotLayout.isBuildDimension(player.level())) {
            return;
        }
        if (!isBlockedCommand(event.getParseResults())) {
            return;
        }
        // Canceling stops the command from executing, and the player gets a red notice instead.
        event.setCanceled(true);
        player.sendSystemMessage(Component.literal("This command is disabled.").withStyle(ChatFormatting.RED));
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // "/plot admin" needs permission level 4; a non-player source gets a failure message and
        // result 0.
        var adminBranch = Commands.literal("admin")
                .requires(src -> src.hasPermission(4))
                .executes(ctx -> {
                    if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                        PlotGameplayService.openAdminGui(sp);
                        return 1;
                    }
                    ctx.getSource().sendFailure(Component.literal("This command can only be used by players."));
                    return 0;
                });

        // Bare "/plot" opens the player GUI; a non-player source gets 0 with no message, unlike
        // the admin branch.
        var root = Commands.literal("plot")
                .executes(ctx -> {
                    if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                        PlotGameplayService.openGui(sp);
                        return 1;
                    }
                    return 0;
                })
                .then(adminBranch);

        event.getDispatcher().register(root);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        PlotTickProcessor.onServerTick(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Runs every tick for each server player, always calling these services in this fixed
        // order; voided items are stripped only while the player is in the build dimension.
        PlotGameplayService.enforceForcedBuildDimension(sp);
        PlotGameplayService.tickDimensionSession(sp);
        PlotGameplayService.enforceBuildDimensionGameMode(sp);
        PlotGameplayService.onPlayerTick(sp);
        PlotGameplayService.updateActionBar(sp);
        if (PlotLayout.isBuildDimension(sp.level())) {
            PlotExploitSanitizer.stripVoidedItemsFromPlayer(sp);
        }
    }

    /** Safety net: cancel item entities carrying voided stacks from joining the build dimension. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // This event fires on both logical sides; only server-side joins are filtered.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!PlotLayout.isBuildDimension(event.getLevel())) {
            return;
        }
        // Canceling keeps the item entity out of the level, so the voided stack never appears as a
        // drop.
        if (event.getEntity() instanceof ItemEntity ie && PlotExploitSanitizer.isVoidedItemStack(ie.getItem())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Respawn runs only the inventory handler, while login also notifies the gameplay service
        // afterwards.
        DraroLiaInventoryHandler.handle(player);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // The inventory handler runs before PlotGameplayService.onLogin on every login.
        DraroLiaInventoryHandler.handle(sp);
        PlotGameplayService.onLogin(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        PlotGameplayService.onLogout(sp);
    }

    @SubscribeEvent
    public static void onUseItemOnBlockBeforePlace(UseItemOnBlockEvent event) {
        // Only the phase where the held item's own use on the block runs is checked, so a cancel
        // here stops the BlockItem before it places anything.
        if (event.getUsePhase() != UseItemOnBlockEvent.UsePhase.ITEM_AFTER_BLOCK) {
            return;
        }
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return;
        }
        if (!PlotLayout.isBuildDimension(serverLevel)) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return;
        }

        // updatePlacementContext gives the position the block would really occupy, such as the
        // cell beside the clicked face or the clicked cell itself when it is replaceable; null
        // means the item would not place, so nothing is checked.
        BlockPlaceContext placeContext = new BlockPlaceContext(event.getUseOnContext());
        BlockPlaceContext adjusted = blockItem.updatePlacementContext(placeContext);
        if (adjusted == null) {
            return;
        }

        BlockPos placeAt = adjusted.getClickedPos();
        // Example: with BUILD_MAX_Y at 200, clicking the top of a block at y=200 places at y=201
        // and fails, while a placement at y=200 itself is allowed.
        if (placeAt.getY() > DraroLiaConfig.BUILD_MAX_Y.get()) {
            event.cancelWithResult(ItemInteractionResult.FAIL);
            return;
        }

        // The block's default state is tested here; onBlockPlace later tests the state actually
        // placed.
        if (BlockedPlotMutations.isBlockedBlock(blockItem.getBlock().defaultBlockState())) {
            event.cancelWithResult(ItemInteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Fires for placements by any entity, so it also covers paths that never pass through the
        // item-use check above.
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return;
        }
        if (!PlotLayout.isBuildDimension(serverLevel)) {
            return;
        }
        // Multi-part placements are checked part by part, and one part that is too high or blocked
        // cancels the whole placement; each snapshot's current state is the newly placed block at
        // that position.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (net.neoforged.neoforge.common.util.BlockSnapshot snap : multi.getReplacedBlockSnapshots()) {
                BlockPos p = snap.getPos();
                if (p.getY() > DraroLiaConfig.BUILD_MAX_Y.get()) {
                    event.setCanceled(true);
                    return;
                }
                var placed = snap.getCurrentState();
                if (BlockedPlotMutations.isBlockedBlock(placed)) {
                    event.setCanceled(true);
                    return;
                }
            }
            return;
        }
        BlockPos pos = event.getPos();
        if (pos.getY() > DraroLiaConfig.BUILD_MAX_Y.get()) {
            event.setCanceled(true);
            return;
        }
        var state = event.getPlacedBlock();
        if (BlockedPlotMutations.isBlockedBlock(state)) {
            event.setCanceled(true);
        }
    }

    /**
     * Normalizes the typed command line: drops a leading slash, collapses whitespace and lowercases it.
     */
    private static String fullCommandLine(ParseResults<CommandSourceStack> parse) {
        // The reader's string is the whole input the parser saw, arguments included.
        String s = parse.getReader().getString().trim();
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        // Example: "  /TP   @s  ~ ~ ~ " becomes "tp @s ~ ~ ~".
        return s.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    private static String firstCommandToken(String fullCommand) {
        int space = fullCommand.indexOf(' ');
        // With no space the whole line is a single token, such as "spawn".
        return space < 0 ? fullCommand : fullCommand.substring(0, space);
    }

    private static boolean isBlockedCommand(ParseResults<CommandSourceStack> parse) {
        String full = fullCommandLine(parse);
        if (full.isEmpty()) {
            return false;
        }
        String root = firstCommandToken(full);
        for (String entry : DraroLiaConfig.BLOCKED_COMMANDS.get()) {
            if (entry == null) {
                continue;
            }
            // Config entries get the same normalizing as the input, so "/Gamemode" matches a typed
            // "gamemode".
            String pattern = normalizeBlockedPattern(entry);
            if (pattern.isEmpty()) {
                continue;
            }
            // A one-word pattern must equal the root token exactly, so "tp" blocks "tp @s 0 64 0"
            // but not "tpa".
            if (!pattern.contains(" ")) {
                if (pattern.equals(root)) {
                    return true;
                }
                continue;
            }
            // A multi-word pattern matches whole words at the start: "gamemode creative" blocks
            // "gamemode creative bob" but not "gamemode creativex".
            if (full.equals(pattern) || full.startsWith(pattern + " ")) {
                return true;
            }
        }
        return false;
    }

    private static String normalizeBlockedPattern(String entry) {
        String s = entry.trim();
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    /** Server-side selection: left click = corner A, right click = corner B. */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!PlotLayout.isBuildDimension(player.level())) {
            return;
        }
        if (!isSelectionTool(player)) {
            return;
        }
        // The tool must be in the main hand and the event must be for that hand, so one click sets
        // the corner once.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // Selections always live in the overworld's PlotStore, whichever dimension was clicked;
        // setDirty marks the change to be saved.
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotStore.PlotSelection sel = store.selection(player.getUUID());
        BlockPos pos = event.getPos();
        sel.ax = pos.getX();
        sel.ay = pos.getY();
        sel.az = pos.getZ();
        sel.aSet = true;
        store.setDirty();
        player.sendSystemMessage(Component.literal("Plot selection A set."));
        // Canceling keeps the left click from starting to break the clicked block.
        event.setCanceled(true);
    }

    /**
     * Server-authoritative: cancel right-click interactions with restricted blocks in the build dimension;
     * otherwise sets selection corner B when holding the selection tool.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!PlotLayout.isBuildDimension(player.level())) {
            return;
        }
        // Restricted blocks are tested before the tool, so right-clicking one with the selection
        // tool never sets corner B.
        if (BlockedPlotMutations.isRightClickBlockedBlock(event.getLevel().getBlockState(event.getPos()))) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.translatable("build_dim.restricted_interaction")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (!isSelectionTool(player)) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotStore.PlotSelection sel = store.selection(player.getUUID());
        BlockPos pos = event.getPos();
        sel.bx = pos.getX();
        sel.by = pos.getY();
        sel.bz = pos.getZ();
        sel.bSet = true;
        store.setDirty();
        player.sendSystemMessage(Component.literal("Plot selection B set."));
        // Canceling stops the clicked block's own use action and any item use on it.
        event.setCanceled(true);
    }

    private static boolean isSelectionTool(ServerPlayer player) {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // The held item's registry id is compared with the configured id, which is parsed again on
        // every call; an empty hand yields the air id and matches only if air is configured.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ResourceLocation wanted = ResourceLocation.parse(DraroLiaConfig.SELECTION_TOOL.get());
        return id != null && id.equals(wanted);
    }
}
