/*
 * Runs the server side of the plot system. It keeps players in creative inside the build dimension
 * and in survival outside it, and carries out player and operator plot actions received over the
 * network. All plot data lives in the PlotStore attached to the overworld. Actions validate
 * ownership and busy state, then queue PlotJobs that change terrain. Three static concurrent maps
 * keyed by player UUID hold per-player state between calls, and onLogout removes a player's
 * entries from all three. A requested teleport to a plot that is not ready sets an awaiting flag
 * in the store, and onPlayerTick later polls that flag and moves the player once the plot's jobs
 * have finished.
 */
package com.drarolia.plot;

import com.drarolia.config.DraroLiaConfig;
import com.drarolia.config.DraroLiaFeatures;
import com.drarolia.integration.VelocityConnect;
import com.drarolia.network.DraroLiaNetworking;
import com.drarolia.network.PlotAction;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminCell;
import com.drarolia.network.PlotAdminClearOptions;
import com.drarolia.network.PlotAdminSnapshot;
import com.drarolia.network.PlotGuiSnapshot;
import com.drarolia.plot.inventory.DraroLiaInventoryHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/**
 * Static-only holder of plot gameplay logic; every method takes the acting player and reads the
 * store from the server's overworld.
 */
public final class PlotGameplayService {
    /**
     * Last dimension each player was seen in, used by tickDimensionSession to detect transitions.
     * onLogin seeds it, so the first session tick after login sees no change.
     */
    private static final Map<UUID, ResourceKey<Level>> LAST_DIMENSION = new ConcurrentHashMap<>();
    /**
     * Per-player record of what the action bar last showed, so updateActionBar only resends when
     * the plot under the player changes.
     */
    private static final Map<UUID, ActionBarTracker> ACTION_BAR = new ConcurrentHashMap<>();
    /**
     * Number of unchanged updateActionBar calls after which the bar is blanked; at one call per
     * tick and 20 ticks per second that is three seconds.
     */
    private static final int ACTION_BAR_VISIBLE_TICKS = 60;
    /**
     * Players whose proxy transfer has been started by teleportSpawn. enforceForcedBuildDimension
     * skips them so they are not pulled back while the transfer runs; failed connects and logout
     * remove them.
     */
    private static final Set<UUID> PENDING_VELOCITY_EXIT = ConcurrentHashMap.newKeySet();
    /** Read quota of a loaded floor file per block of the plot's floor layers; a saved block fits well under it. */
    private static final long FLOOR_FILE_BYTES_PER_BLOCK = 1024L;

    /**
     * No instances; all state is static.
     */
    private PlotGameplayService() {
    }

    /**
     * Mutable per-player state touched only through the ACTION_BAR map; lastKey starts empty so
     * the first real key always counts as a change.
     */
    private static final class ActionBarTracker {
        String lastKey = "";
        int stableTicks;
    }

    /**
     * Gate for the unclaimed-regeneration action sent through the player GUI. It requires operator
     * level 4, and then either an IDE run or the config switch. The separate admin GUI path checks
     * only the permission level.
     */
    private static boolean canUsePlotAdminTools(ServerPlayer player) {
        if (!player.hasPermissions(4)) {
            return false;
        }
        if (SharedConstants.IS_RUNNING_IN_IDE) {
            return true;
        }
        return DraroLiaConfig.ALLOW_PLOT_ADMIN_TOOLS.get();
    }

    /**
     * Moves players who are outside the build dimension to the configured force position when
     * forcing this dimension is enabled. Players already in the build dimension or awaiting a
     * Velocity exit are left alone.
     */
    public static void enforceForcedBuildDimension(ServerPlayer player) {
        // Checks run cheapest first. A pending proxy exit wins over forcing, so a player leaving
        // through the proxy is not teleported back in the meantime.
        if (!DraroLiaFeatures.shouldForceThisDimension()) {
            return;
        }
        if (PENDING_VELOCITY_EXIT.contains(player.getUUID())) {
            return;
        }
        if (PlotLayout.isBuildDimension(player.level())) {
            return;
        }
        // With no build level available the player stays where they are.
        ServerLevel build = PlotLayout.buildLevel(player.getServer());
        if (build == null) {
            return;
        }
        // The 0.5 offsets on X and Z put the player in the middle of the configured block, so
        // FORCE_X 10 becomes 10.5; Y is used as given.
        double x = DraroLiaConfig.FORCE_X.get() + 0.5;
        double y = DraroLiaConfig.FORCE_Y.get();
        double z = DraroLiaConfig.FORCE_Z.get() + 0.5;
        player.teleportTo(build, x, y, z, player.getYRot(), player.getXRot());
    }

    /**
     * Enforces creative on build-dim arrival, moves players out of a disabled build dimension,
     * and runs the inventory handler on dimension transitions.
     */
    public static void tickDimensionSession(ServerPlayer player) {
        // With the dimension disabled, anyone found inside it is sent to spawn and dropped to
        // survival. The current dimension is still recorded so a later switch does not compare
        // against a stale value.
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            if (PlotLayout.isBuildDimension(player.level())) {
                teleportSpawn(player);
                leaveBuildSession(player);
            }
            LAST_DIMENSION.put(player.getUUID(), player.level().dimension());
            return;
        }
        ResourceKey<Level> current = player.level().dimension();
        // Map.put returns the previous value. That is null the first time a player is seen and
        // equal to current when nothing changed; both cases end here without touching inventory or
        // game mode.
        ResourceKey<Level> previous = LAST_DIMENSION.put(player.getUUID(), current);
        if (previous == null || previous.equals(current)) {
            return;
        }
        // The inventory handler runs on every dimension change, including moves between two
        // non-build dimensions, and before any game mode switch below.
        DraroLiaInventoryHandler.handle(player);
        boolean wasBuild = previous.equals(PlotDimensionKeys.BUILD);
        boolean nowBuild = current.equals(PlotDimensionKeys.BUILD);
        // Only crossings into or out of the build dimension change game mode; a move between two
        // other dimensions gets just the inventory handling above.
        if (!wasBuild && nowBuild) {
            enterBuildSession(player);
        } else if (wasBuild && !nowBuild) {
            leaveBuildSession(player);
        }
    }

    /**
     * Opens the player plot GUI. If the local build dimension is off, it tries to send the player
     * to the configured proxy server instead, or explains why it cannot.
     */
    public static void openGui(ServerPlayer player) {
        if (!DraroLiaFeatures.isPlotCommandEnabled()) {
            player.sendSystemMessage(Component.literal("Plots are disabled on this server.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            // The transfer outcome is only reported when the connect call itself fails; success
            // gives no further message here.
            if (DraroLiaFeatures.shouldVelocityTransferOnPlot()) {
                String target = DraroLiaFeatures.velocityTargetServer();
                player.sendSystemMessage(Component.literal("Sending you to the build server (" + target + ")...")
                        .withStyle(ChatFormatting.GOLD));
                if (!VelocityConnect.connect(player, target)) {
                    player.sendSystemMessage(Component.literal("Failed to start Velocity transfer.")
                            .withStyle(ChatFormatting.RED));
                }
                return;
            }
            player.sendSystemMessage(Component.literal(
                    "Build dimension is disabled here and no velocity_target_server is configured.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The snapshot is built fresh on each open, so the GUI shows the store's state at that
        // moment.
        DraroLiaNetworking.sendOpenGui(player, buildSnapshot(player));
    }

    /**
     * Collects the state the plot GUI displays. An owned index of -1 means no plot; then label is
     * "-" and every per-plot flag is false.
     */
    public static PlotGuiSnapshot buildSnapshot(ServerPlayer player) {
        ServerLevel overworld = player.getServer().overworld();
        PlotStore store = PlotStore.get(overworld);
        int owned = store.ownedIndex(player.getUUID());
        boolean hasOwned = owned >= 0;
        PlotStore.PlotEntry entry = hasOwned ? store.plot(owned) : null;
        String label = hasOwned ? PlotLayout.bounds(store, owned).label() : "-";
        boolean busy = entry != null && entry.busy;
        boolean init = entry != null && entry.initialized;
        boolean inDim = PlotLayout.isBuildDimension(player.level());
        int floorIdx = PlotFloorPalette.indexOfKey(store.floorPreference(player.getUUID()));
        PlotStore.PlotSelection sel = store.selection(player.getUUID());
        boolean selectionReady = sel.isComplete();
        // Selection corners are normalised into min and max per axis even when the selection is
        // incomplete. For example ax=5, bx=2 gives sminx=2 and smaxx=5.
        int sminx = Math.min(sel.ax, sel.bx);
        int sminy = Math.min(sel.ay, sel.by);
        int sminz = Math.min(sel.az, sel.bz);
        int smaxx = Math.max(sel.ax, sel.bx);
        int smaxy = Math.max(sel.ay, sel.by);
        int smaxz = Math.max(sel.az, sel.bz);
        boolean hasLayout = entry != null && entry.hasSavedLayout;
        boolean hasHome = entry != null && entry.hasCustomHome;
        boolean regenPref = entry != null && entry.regenPrefersSavedLayout;
        return new PlotGuiSnapshot(
                owned,
                label,
                hasOwned,
                busy,
                init,
                inDim,
                floorIdx,
                selectionReady,
                sminx,
                sminy,
                sminz,
                smaxx,
                smaxy,
                smaxz,
                false,
                DraroLiaConfig.MAX_SELECTION_BLOCKS.get(),
                "Plot",
                hasLayout,
                hasHome,
                regenPref);
    }

    /**
     * actionId is an ordinal of PlotAction sent by the client; values outside the enum are ignored
     * without a message. extra is read only by the floor index and regen mode actions.
     */
    public static void handleAction(ServerPlayer player, int actionId, int extra) {
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            player.sendSystemMessage(Component.literal("Build dimension is disabled on this server.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        PlotAction[] actions = PlotAction.values();
        if (actionId < 0 || actionId >= actions.length) {
            return;
        }
        // FLOOR_APPLY_REGEN and RESET_FLOOR both go to resetFloor.
        switch (actions[actionId]) {
            case TELEPORT -> requestTeleport(player);
            case RESET -> resetPlot(player);
            case REMOVE -> removePlot(player);
            case FLOOR_SET_INDEX -> setFloorIndex(player, extra);
            case FLOOR_SAVE_PREF -> saveFloorPreference(player);
            case FLOOR_APPLY_REGEN -> resetFloor(player);
            case CLEAR_ENTITIES -> clearEntities(player);
            case ADMIN_REGEN_UNCLAIMED -> adminRegenUnclaimed(player);
            case SAVE_LAYOUT -> saveLayout(player);
            case SET_HOME -> setPlotHome(player);
            case FLOOR_REGEN_MODE -> setFloorRegenMode(player, extra);
            case RESET_AIR -> resetAir(player);
            case RESET_FLOOR -> resetFloor(player);
            case RESET_ALL -> resetAll(player);
        }
    }

    /**
     * Any non-zero extra selects the saved layout for later floor resets. Whether a saved layout
     * exists is checked only when resetFloor runs.
     */
    private static void setFloorRegenMode(ServerPlayer player, int extra) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotStore.PlotEntry e = store.plot(owned);
        e.regenPrefersSavedLayout = extra != 0;
        store.setDirty();
    }

    /**
     * Accepts a gzip-compressed NBT floor layout uploaded by the client and stores it on the
     * player's plot. It requires the build dimension and plot ownership. A null or empty array is
     * ignored silently.
     */
    public static void importSavedFloorFromBytes(ServerPlayer player, byte[] gz) {
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            player.sendSystemMessage(Component.literal("Build dimension is disabled on this server.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (gz == null || gz.length == 0) {
            return;
        }
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        // The read quota scales with the plot's floor volume: side length squared times the layer
        // count between bedrock and floor top, with at least one layer. The cast to long keeps the
        // product from overflowing int. Example: side 64, FLOOR_TOP_Y 64, BEDROCK_Y 0 gives
        // 262,144 blocks and a quota of 268,435,456 bytes.
        long floorBlocks = (long) PlotLayout.plotBlockSize(store) * PlotLayout.plotBlockSize(store)
                * Math.max(1, DraroLiaConfig.FLOOR_TOP_Y.get() - DraroLiaConfig.BEDROCK_Y.get());
        CompoundTag layout;
        try {
            layout = NbtIo.readCompressed(new ByteArrayInputStream(gz),
                    NbtAccounter.create(FLOOR_FILE_BYTES_PER_BLOCK * floorBlocks));
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("Could not read that floor file.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Only the presence of the "blocks" and "palette" lists is checked here; their contents
        // are stored as they are.
        if (!layout.contains("blocks", Tag.TAG_LIST) || !layout.contains("palette", Tag.TAG_LIST)) {
            player.sendSystemMessage(Component.literal("That file is not a valid saved floor.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // A file with an empty block list is still stored, but both flags stay false, so
        // resetFloor falls back to a plain refloor for it.
        boolean nonEmpty = !layout.getList("blocks", Tag.TAG_COMPOUND).isEmpty();
        PlotStore.PlotEntry e = store.plot(owned);
        e.savedLayout = layout;
        e.hasSavedLayout = nonEmpty;
        e.regenPrefersSavedLayout = nonEmpty;
        store.setDirty();
        if (nonEmpty) {
            player.sendSystemMessage(Component.literal("Loaded floor schematic. Use Reset floor to build it.")
                    .withStyle(ChatFormatting.GOLD));
        } else {
            player.sendSystemMessage(Component.literal("That floor file is empty.").withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Captures the plot's current blocks into the store, then sends the same data to the client as
     * a compressed NBT file. The server-side save is kept even when the export step fails.
     */
    private static void saveLayout(ServerPlayer player) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel build = PlotLayout.buildLevel(player.getServer());
        if (build == null) {
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotLayout.PlotBounds b = PlotLayout.bounds(store, owned);
        CompoundTag layout = PlotSavedLayout.capture(build, b);
        PlotStore.PlotEntry e = store.plot(owned);
        e.savedLayout = layout;
        // Counts as a saved layout only when a non-empty "blocks" list was captured.
        // regenPrefersSavedLayout is left unchanged, so saving does not by itself switch floor
        // resets to the layout.
        e.hasSavedLayout = layout.contains("blocks", Tag.TAG_LIST) && !layout.getList("blocks", Tag.TAG_COMPOUND).isEmpty();
        store.setDirty();
        try {
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            NbtIo.writeCompressed(layout, baos);
            // The label plus the current milliseconds gives a file name like
            // plot_<label>_<millis>.nbt, so repeated exports of one plot get distinct names.
            String fn = "plot_" + b.label() + "_" + System.currentTimeMillis() + ".nbt";
            DraroLiaNetworking.sendPlotExport(player, fn, baos.toByteArray());
        } catch (Exception ex) {
            player.sendSystemMessage(Component.literal("Saved layout on the server, but file export failed.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        player.sendSystemMessage(Component.literal("Saved floor and sent a schematic file to your client.")
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * Records the player's feet block as the plot's teleport target. The player must own the plot,
     * be in the build dimension, stand on their own plot's column, and be inside its interior.
     */
    private static void setPlotHome(ServerPlayer player) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        if (!PlotLayout.isBuildDimension(player.level())) {
            player.sendSystemMessage(Component.literal("Stand inside your plot in the build dimension.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        BlockPos feet = player.blockPosition();
        // The plot under the player's X/Z must be their own; standing on another plot or outside
        // the grid fails here.
        int at = PlotLayout.indexAtBlock(store, feet.getX(), feet.getZ());
        if (at != owned) {
            player.sendSystemMessage(Component.literal("Stand inside your plot to set home.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        PlotLayout.PlotBounds b = PlotLayout.bounds(store, owned);
        if (!isInsidePlotInterior(b, feet)) {
            player.sendSystemMessage(Component.literal("You must be inside the plot interior (not the border strip).")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Block coordinates are stored; teleportToPlot and adminTeleportToPlot add 0.5 on X and Z
        // when using them.
        PlotStore.PlotEntry e = store.plot(owned);
        e.hasCustomHome = true;
        e.homeX = feet.getX();
        e.homeY = feet.getY();
        e.homeZ = feet.getZ();
        store.setDirty();
        player.sendSystemMessage(Component.literal("Set plot home to your current position.")
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * Interior excludes the one-block edge of the bounds on X and Z, and spans Y from one above
     * bedrock to BUILD_MAX_Y, both ends inclusive. Example: minX 0 and maxX 63 allow X 1 through
     * 62.
     */
    private static boolean isInsidePlotInterior(PlotLayout.PlotBounds b, BlockPos bp) {
        int x = bp.getX();
        int z = bp.getZ();
        int y = bp.getY();
        if (x < b.minX() + 1 || x > b.maxX() - 1) {
            return false;
        }
        if (z < b.minZ() + 1 || z > b.maxZ() - 1) {
            return false;
        }
        int minY = DraroLiaConfig.BEDROCK_Y.get() + 1;
        int maxY = DraroLiaConfig.BUILD_MAX_Y.get();
        return y >= minY && y <= maxY;
    }

    /**
     * Player GUI entry to the unclaimed regeneration. Options 0 means no air or gap clearing, so
     * the fast job is used for each plot.
     */
    private static void adminRegenUnclaimed(ServerPlayer player) {
        if (!canUsePlotAdminTools(player)) {
            return;
        }
        queueRegenAllUnclaimedPlots(player, 0);
    }

    /**
     * Queues a terrain reset for every plot that has no entry or is unclaimed, skipping plots that
     * already have a queued or active job. With the gap option, corridor footprints are queued
     * first.
     */
    private static void queueRegenAllUnclaimedPlots(ServerPlayer player, int clearOptions) {
        ServerLevel build = PlotLayout.buildLevel(player.getServer());
        if (build == null) {
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        if (PlotAdminClearOptions.includeGap(clearOptions)) {
            List<PlotLayout.PlotBounds> gaps = PlotLayout.interPlotGapFootprints(store);
            if (!gaps.isEmpty()) {
                store.enqueueOrphanFootprintWipes(gaps, false);
            }
        }
        // Air or gap clearing needs the full unclaimed job with the options applied; otherwise the
        // lighter fast job is used.
        boolean heavy = PlotAdminClearOptions.includeAir(clearOptions)
                || PlotAdminClearOptions.includeGap(clearOptions);
        for (int i = 0; i < PlotLayout.totalPlots(store); i++) {
            PlotStore.PlotEntry e = store.plotIfPresent(i);
            if ((e == null || !e.claimed) && !PlotJobs.isQueuedOrActive(store, i)) {
                if (!heavy) {
                    PlotJobs.enqueue(store, PlotJobs.makeUnclaimedFast(i));
                } else {
                    PlotJob job = PlotJobs.makeUnclaimedFull(i);
                    PlotJobs.applyClearOptions(job, clearOptions);
                    PlotJobs.enqueue(store, job);
                }
            }
        }
        // The confirmation is sent even when no plot needed queueing.
        player.sendSystemMessage(Component.literal("Queued regeneration for unclaimed plots.")
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * Stores the player's chosen floor by palette position. It does not change any plot;
     * saveFloorPreference or resetFloor apply it later.
     */
    private static void setFloorIndex(ServerPlayer player, int index) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        List<String> keys = PlotFloorPalette.keysInUiOrder();
        if (keys.isEmpty()) {
            return;
        }
        // Out-of-range indexes are clamped instead of rejected. With 5 keys, 99 becomes 4 and -3
        // becomes 0.
        int i = Mth.clamp(index, 0, keys.size() - 1);
        String key = keys.get(i);
        store.setFloorPreference(player.getUUID(), key);
    }

    /**
     * Copies the player's current floor preference onto their owned plot. The message is sent even
     * if the player owns no plot, in which case only the preference exists.
     */
    private static void saveFloorPreference(ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        String key = store.floorPreference(player.getUUID());
        int owned = ensureOwnedPlot(player);
        if (owned >= 0) {
            store.plot(owned).floorKey = key;
            store.setDirty();
        }
        player.sendSystemMessage(Component.literal("Saved floor preference: " + key).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Common gate for owner job requests: ownership, then the busy flag or any queued job, then
     * the enqueue result. Each failure sends its own message. Returns true only when the job was
     * queued.
     */
    private static boolean queueOwnedPlotJob(ServerPlayer player, PlotJob job, String queuedMessage) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return false;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotStore.PlotEntry e = store.plot(owned);
        if (e.busy || PlotJobs.isQueuedOrActive(store, owned)) {
            player.sendSystemMessage(Component.literal("Your plot is busy.").withStyle(ChatFormatting.RED));
            return false;
        }
        if (!PlotJobs.enqueue(store, job)) {
            player.sendSystemMessage(Component.literal("Could not queue that plot action.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        player.sendSystemMessage(Component.literal(queuedMessage).withStyle(ChatFormatting.GOLD));
        return true;
    }

    /**
     * The ownership check here is needed because the job is built with the owned index before
     * queueOwnedPlotJob checks ownership again.
     */
    private static void resetAir(ServerPlayer player) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        queueOwnedPlotJob(player, PlotJobs.makeAirClear(owned), "Queued air reset.");
    }

    /**
     * Rebuilds the floor from the saved layout when the plot prefers it and one exists, otherwise
     * refloors with the player's current floor preference. It first stores that preference as the
     * plot's floorKey.
     */
    private static void resetFloor(ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        String key = store.floorPreference(player.getUUID());
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        PlotStore.PlotEntry e = store.plot(owned);
        // Busy is checked before floorKey is changed, so a busy plot keeps its old floor key.
        if (e.busy || PlotJobs.isQueuedOrActive(store, owned)) {
            player.sendSystemMessage(Component.literal("Your plot is busy.").withStyle(ChatFormatting.RED));
            return;
        }
        e.floorKey = key;
        store.setDirty();
        // All four conditions are needed: the preference, the flag, a non-null tag, and a
        // non-empty tag. resetPlot leaves an empty tag, and the flags alone would not catch it.
        if (e.regenPrefersSavedLayout && e.hasSavedLayout && e.savedLayout != null && !e.savedLayout.isEmpty()) {
            queueOwnedPlotJob(player, PlotJobs.makeLayoutRestore(owned), "Queued floor schematic rebuild.");
        } else {
            Block floor = PlotFloorPalette.blockForKey(key);
            queueOwnedPlotJob(player, PlotJobs.makeRefloor(owned, floor), "Queued floor reset.");
        }
    }

    /**
     * Uses the floor key already stored on the plot, unlike resetFloor, which uses the player's
     * current preference.
     */
    private static void resetAll(ServerPlayer player) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotStore.PlotEntry e = store.plot(owned);
        Block f = PlotFloorPalette.blockForKey(e.floorKey);
        queueOwnedPlotJob(player, PlotJobs.makeClaimedResetAll(owned, f), "Queued full plot reset.");
    }

    /**
     * Removes dropped item entities in the owned plot's full-height column. Other entity types are
     * left alone, and no busy check applies.
     */
    private static void clearEntities(ServerPlayer player) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel build = PlotLayout.buildLevel(player.getServer());
        if (build == null) {
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotLayout.PlotBounds b = PlotLayout.bounds(store, owned);
        // Bounds are inclusive block coordinates, while the AABB max is an outer edge, so one is
        // added. Example: minX 0 and maxX 63 give a box from 0.0 to 64.0.
        AABB box = new AABB(b.minX(), build.getMinBuildHeight(), b.minZ(), b.maxX() + 1.0, build.getMaxBuildHeight(),
                b.maxZ() + 1.0);
        for (ItemEntity e : build.getEntitiesOfClass(ItemEntity.class, box)) {
            e.discard();
        }
        player.sendSystemMessage(Component.literal("Cleared dropped items in your plot.").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Clears the saved layout, custom home and layout preference, then queues a full claimed
     * regeneration with the plot's floor key. The awaiting flag makes onPlayerTick teleport the
     * player once the job finishes.
     */
    private static void resetPlot(ServerPlayer player) {
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotStore.PlotEntry e = store.plot(owned);
        if (e.busy || PlotJobs.isQueuedOrActive(store, owned)) {
            player.sendSystemMessage(Component.literal("Plot is busy.").withStyle(ChatFormatting.RED));
            return;
        }
        e.hasSavedLayout = false;
        e.savedLayout = new CompoundTag();
        e.hasCustomHome = false;
        e.regenPrefersSavedLayout = false;
        Block floor = PlotFloorPalette.blockForKey(e.floorKey);
        PlotJobs.enqueue(store, PlotJobs.makeClaimedFull(owned, floor));
        store.setAwaitingTeleport(player.getUUID(), true);
        player.sendSystemMessage(Component.literal("Reset queued.").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Gives up the player's plot and queues a full unclaimed wipe of it. The awaiting flag is
     * cleared so onPlayerTick does not try to send the player back. The player is then dropped to
     * survival and sent to spawn.
     */
    private static void removePlot(ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        // Uses ownedIndex directly rather than ensureOwnedPlot, so only the store's owner index
        // decides which plot is removed.
        int owned = store.ownedIndex(player.getUUID());
        if (owned < 0) {
            player.sendSystemMessage(Component.literal("You do not own a plot.").withStyle(ChatFormatting.RED));
            return;
        }
        PlotStore.PlotEntry e = store.plot(owned);
        if (e.busy || PlotJobs.isQueuedOrActive(store, owned)) {
            player.sendSystemMessage(Component.literal("Plot is busy.").withStyle(ChatFormatting.RED));
            return;
        }
        store.clearOwnership(owned);
        store.setAwaitingTeleport(player.getUUID(), false);
        PlotJobs.enqueue(store, PlotJobs.makeUnclaimedFull(owned));
        leaveBuildSession(player);
        teleportSpawn(player);
        player.sendSystemMessage(Component.literal("Plot removed.").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Claims the first free plot if the player has none. It then either teleports at once or, when
     * the plot is uninitialised, busy or has a job, sets the awaiting flag for onPlayerTick to
     * finish later.
     */
    private static void requestTeleport(ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        int owned = store.ownedIndex(player.getUUID());
        if (owned < 0) {
            int free = firstFreePlot(store);
            if (free < 0) {
                player.sendSystemMessage(Component.literal("No free plots.").withStyle(ChatFormatting.RED));
                return;
            }
            claimPlot(player, store, free);
            owned = free;
        }
        boolean alreadyInDraroLia = PlotLayout.isBuildDimension(player.level());
        PlotStore.PlotEntry e = store.plot(owned);
        if (!e.initialized || e.busy || PlotJobs.isQueuedOrActive(store, owned)) {
            store.setAwaitingTeleport(player.getUUID(), true);
            player.sendSystemMessage(Component.literal("Preparing your plot...").withStyle(ChatFormatting.GOLD));
            return;
        }
        // Inside the build dimension no transition is seen, so the session is entered directly.
        // From elsewhere the teleport comes first and the session is entered on a later task,
        // after the player's level has changed; tickDimensionSession will also see that change.
        if (alreadyInDraroLia) {
            enterBuildSession(player);
            teleportToPlot(player, owned);
        } else {
            teleportToPlot(player, owned);
            scheduleEnterBuildSessionAfterTeleport(player);
        }
        player.sendSystemMessage(Component.literal("Teleported.").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Returns the lowest index with no entry or an unclaimed entry, or -1 when every plot is
     * claimed. Queued jobs on a free plot do not stop it from being chosen.
     */
    private static int firstFreePlot(PlotStore store) {
        for (int i = 0; i < PlotLayout.totalPlots(store); i++) {
            PlotStore.PlotEntry e = store.plotIfPresent(i);
            if (e == null || !e.claimed) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new claim takes the player's current floor preference and queues the fast claimed job with
     * that floor.
     */
    private static void claimPlot(ServerPlayer player, PlotStore store, int index) {
        String floorKey = store.floorPreference(player.getUUID());
        store.claim(index, player.getUUID(), player.getGameProfile().getName(), floorKey);
        Block floor = PlotFloorPalette.blockForKey(floorKey);
        PlotJobs.enqueue(store, PlotJobs.makeClaimedFast(index, floor));
    }

    /**
     * Returns the owned index only when the store's owner index and the plot entry agree. That
     * means the entry exists, is claimed, and names this player as owner; any mismatch gives -1.
     */
    private static int ensureOwnedPlot(ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        int idx = store.ownedIndex(player.getUUID());
        if (idx < 0) {
            return -1;
        }
        PlotStore.PlotEntry e = store.plotIfPresent(idx);
        if (e == null || !e.claimed || e.owner == null || !e.owner.equals(player.getUUID())) {
            return -1;
        }
        return idx;
    }

    /**
     * Polls the awaiting-teleport flag. It clears the flag if the player no longer owns a plot.
     * When the plot is initialised and idle, it teleports the player the same way requestTeleport
     * does.
     */
    public static void onPlayerTick(ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        if (!store.awaitingTeleport(player.getUUID())) {
            return;
        }
        int owned = ensureOwnedPlot(player);
        if (owned < 0) {
            store.setAwaitingTeleport(player.getUUID(), false);
            return;
        }
        PlotStore.PlotEntry e = store.plot(owned);
        if (e.initialized && !e.busy && !PlotJobs.isQueuedOrActive(store, owned)) {
            boolean alreadyInDraroLia = PlotLayout.isBuildDimension(player.level());
            store.setAwaitingTeleport(player.getUUID(), false);
            if (alreadyInDraroLia) {
                enterBuildSession(player);
                teleportToPlot(player, owned);
            } else {
                teleportToPlot(player, owned);
                scheduleEnterBuildSessionAfterTeleport(player);
            }
            player.sendSystemMessage(Component.literal("Plot ready.").withStyle(ChatFormatting.GOLD));
            return;
        }
        // While waiting, a per-player counter in the store rises on each call. At 40 it sends a
        // reminder and resets, so a wait of 100 calls gives two reminders.
        int tick = store.bumpTeleportNotice(player.getUUID());
        if (tick >= 40) {
            player.sendSystemMessage(Component.literal("Still preparing your plot...").withStyle(ChatFormatting.GOLD));
            store.resetTeleportNotice(player.getUUID());
        }
    }

    /**
     * Shows in the action bar who owns the plot under the player in the build dimension. A tracker
     * key makes it resend only when the plot, owner or shown name changes.
     */
    public static void updateActionBar(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!PlotLayout.isBuildDimension(player.level())) {
            ACTION_BAR.remove(pid);
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        int idx = PlotLayout.indexAtBlock(store, player.blockPosition().getX(), player.blockPosition().getZ());
        // Leaving the grid or the dimension drops the tracker, so stepping back onto the same plot
        // shows its label again.
        if (idx < 0) {
            ACTION_BAR.remove(pid);
            return;
        }
        PlotStore.PlotEntry e = store.plotIfPresent(idx);
        String key;
        Component message;
        if (e == null || !e.claimed) {
            key = "u:" + idx;
            message = Component.literal("available").withStyle(ChatFormatting.GRAY);
        } else {
            String nameText;
            if (e.owner.equals(pid)) {
                nameText = "me";
            } else {
                // An online owner's current name is preferred. Then the stored ownerName, and
                // "claimed" if that is null or empty.
                nameText = Optional.ofNullable(player.getServer().getPlayerList().getPlayer(e.owner))
                        .map(p -> p.getName().getString())
                        .orElse(e.ownerName != null && !e.ownerName.isEmpty() ? e.ownerName : "claimed");
            }
            // The shown name is part of the key, so an owner coming online under a different name
            // triggers a fresh display.
            key = "c:" + idx + ":" + e.owner + ":" + nameText;
            message = Component.literal(nameText).withStyle(ChatFormatting.YELLOW);
        }
        ActionBarTracker t = ACTION_BAR.computeIfAbsent(pid, u -> new ActionBarTracker());
        // On a key change the message is shown and the counter restarts from 0.
        if (!key.equals(t.lastKey)) {
            t.lastKey = key;
            t.stableTicks = 0;
            player.displayClientMessage(message, true);
            return;
        }
        t.stableTicks++;
        // Equality rather than >= blanks the bar once; after that nothing is sent until the key
        // changes.
        if (t.stableTicks == ACTION_BAR_VISIBLE_TICKS) {
            player.displayClientMessage(Component.empty(), true);
        }
    }

    /**
     * Sends the player to the plot's custom home if set, otherwise to the layout's default
     * position, centred on the block. No game mode change happens here.
     */
    private static void teleportToPlot(ServerPlayer player, int index) {
        ServerLevel build = PlotLayout.buildLevel(player.getServer());
        if (build == null) {
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        PlotLayout.PlotBounds b = PlotLayout.bounds(store, index);
        PlotStore.PlotEntry e = store.plotIfPresent(index);
        BlockPos pos;
        if (e != null && e.hasCustomHome) {
            pos = new BlockPos(e.homeX, e.homeY, e.homeZ);
        } else {
            pos = b.teleportPos();
        }
        player.teleportTo(build, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    /**
     * Leaves the build area: either a proxy transfer to the configured exit server, or a local
     * teleport to the configured spawn dimension and block.
     */
    private static void teleportSpawn(ServerPlayer player) {
        if (DraroLiaFeatures.shouldVelocityExitOnLeave()) {
            String exit = DraroLiaFeatures.forceExitVelocityServer();
            player.sendSystemMessage(Component.literal("Sending you to " + exit + "...")
                    .withStyle(ChatFormatting.GOLD));
            // The player is marked before connecting so enforceForcedBuildDimension does not move
            // them while the transfer is in flight. A successful connect skips the local teleport
            // entirely.
            PENDING_VELOCITY_EXIT.add(player.getUUID());
            if (VelocityConnect.connect(player, exit)) {
                return;
            }
            PENDING_VELOCITY_EXIT.remove(player.getUUID());
            player.sendSystemMessage(Component.literal("Failed to transfer to " + exit + ". Stay put or ask an admin.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // SPAWN_DIMENSION is a namespaced dimension id; if no loaded level matches it, the player
        // is not moved.
        ResourceLocation dim = ResourceLocation.parse(DraroLiaConfig.SPAWN_DIMENSION.get());
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dim);
        ServerLevel level = player.getServer().getLevel(key);
        if (level == null) {
            return;
        }
        double x = DraroLiaConfig.SPAWN_X.get();
        double y = DraroLiaConfig.SPAWN_Y.get();
        double z = DraroLiaConfig.SPAWN_Z.get();
        player.teleportTo(level, x + 0.5, y, z + 0.5, player.getYRot(), player.getXRot());
    }

    /**
     * Switches to creative if needed. If the server already has the player in creative, it resends
     * the mode and abilities instead, so a client showing a different state is brought in line.
     */
    private static void enterBuildSession(ServerPlayer player) {
        if (player.gameMode.getGameModeForPlayer() != GameType.CREATIVE) {
            player.setGameMode(GameType.CREATIVE);
        } else {
            syncCreativeGameModeToClient(player);
        }
    }

    /**
     * Resends creative game mode and abilities to the client when the server already has the
     * player in creative.
     */
    private static void syncCreativeGameModeToClient(ServerPlayer player) {
        // Refreshes the player's abilities, then sends the game mode change event and the ability
        // flags to the client.
        player.onUpdateAbilities();
        player.connection.send(new ClientboundGameEventPacket(
                ClientboundGameEventPacket.CHANGE_GAME_MODE,
                GameType.CREATIVE.getId()));
        player.connection.send(new ClientboundPlayerAbilitiesPacket(player.getAbilities()));
    }

    /**
     * Enters the build session on the next server task, if the player is alive and has arrived
     * in the build dimension.
     */
    private static void scheduleEnterBuildSessionAfterTeleport(ServerPlayer player) {
        // The caller may not have a server attached yet; nothing is scheduled then.
        if (player.getServer() == null) {
            return;
        }
        // The task runs later on the server thread, so the player may have died or left the build
        // dimension by then; both are checked at run time.
        player.getServer().execute(() -> {
            if (!player.isAlive() || !PlotLayout.isBuildDimension(player.level())) {
                return;
            }
            enterBuildSession(player);
        });
    }

    /** Enters/syncs the build session if the player is in the build dimension. */
    public static void ensureBuildSession(ServerPlayer player) {
        ensureBuildSession(player, player.level());
    }

    /**
     * Enters/syncs the build session when the given {@code level} is the build dimension.
     */
    public static void ensureBuildSession(ServerPlayer player, Level level) {
        // Checks the supplied level instead of player.level(), for callers that pass a level
        // explicitly.
        if (!PlotLayout.isBuildDimension(level)) {
            return;
        }
        enterBuildSession(player);
    }

    /**
     * Re-applies the build session on several following server tasks after login.
     */
    public static void scheduleBuildSessionAfterLogin(ServerPlayer player) {
        // Requests up to eight repeated session checks after login.
        scheduleBuildSessionReminders(player, 8);
    }

    /**
     * Each run queues the next with one fewer remaining, so a start of 8 gives at most eight runs.
     * The chain stops for good the first time the player is dead or outside the build dimension; 0
     * or less does nothing.
     */
    private static void scheduleBuildSessionReminders(ServerPlayer player, int ticksRemaining) {
        if (ticksRemaining <= 0 || player.getServer() == null) {
            return;
        }
        player.getServer().execute(() -> {
            if (!player.isAlive() || !PlotLayout.isBuildDimension(player.level())) {
                return;
            }
            ensureBuildSession(player);
            scheduleBuildSessionReminders(player, ticksRemaining - 1);
        });
    }

    /**
     * Puts players in the build dimension back into creative if they are in another game mode.
     */
    public static void enforceBuildDimensionGameMode(ServerPlayer player) {
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            return;
        }
        if (!PlotLayout.isBuildDimension(player.level())) {
            return;
        }
        // Only a mode other than creative triggers enterBuildSession, so players already in
        // creative get no resync packets from this path.
        if (player.gameMode.getGameModeForPlayer() != GameType.CREATIVE) {
            enterBuildSession(player);
        }
    }

    /**
     * Always sets survival and clears every status effect, whatever the player's previous mode.
     */
    private static void leaveBuildSession(ServerPlayer player) {
        player.removeAllEffects();
        player.setGameMode(GameType.SURVIVAL);
    }

    /**
     * Seeds the dimension record first, so the first tickDimensionSession after login sees no
     * transition and does not run the inventory handler.
     */
    public static void onLogin(ServerPlayer player) {
        LAST_DIMENSION.put(player.getUUID(), player.level().dimension());
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            if (PlotLayout.isBuildDimension(player.level())) {
                teleportSpawn(player);
                leaveBuildSession(player);
                player.sendSystemMessage(Component.literal(
                        "Build dimension is disabled on this server; moved you to spawn.")
                        .withStyle(ChatFormatting.GOLD));
            }
            return;
        }
        PlotStore store = PlotStore.get(player.getServer().overworld());
        int idx = store.ownedIndex(player.getUUID());
        if (idx >= 0) {
            PlotStore.PlotEntry e = store.plotIfPresent(idx);
            // The stored owner name is refreshed on each login so action bars and the admin grid
            // can show it while the owner is offline.
            if (e != null && e.claimed) {
                e.ownerName = player.getGameProfile().getName();
                store.setDirty();
            }
        }
        if (PlotLayout.isBuildDimension(player.level())) {
            ensureBuildSession(player);
            // Setting the awaiting flag makes onPlayerTick teleport the player onto their plot
            // when it is ready, or clear the flag if they own none.
            store.setAwaitingTeleport(player.getUUID(), true);
            scheduleBuildSessionAfterLogin(player);
        }
    }

    /**
     * Removes every per-player map entry. Status effects are stripped only when logging out inside
     * the build dimension.
     */
    public static void onLogout(ServerPlayer player) {
        LAST_DIMENSION.remove(player.getUUID());
        PENDING_VELOCITY_EXIT.remove(player.getUUID());
        ACTION_BAR.remove(player.getUUID());
        if (!PlotLayout.isBuildDimension(player.level())) {
            return;
        }
        player.removeAllEffects();
    }

    /**
     * Needs permission level 4 and the build dimension; the config switch in canUsePlotAdminTools
     * is not consulted here.
     */
    public static void openAdminGui(ServerPlayer player) {
        if (!player.hasPermissions(4)) {
            player.sendSystemMessage(Component.literal("Only operators (permission level 4+) may use /plot admin.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            player.sendSystemMessage(Component.literal("Plot admin requires dimension_enabled=true on this server.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
    }

    /**
     * actionId is a PlotAdminAction ordinal; a, b, c and d mean different things per action. Grid
     * and stride sizes are clamped, the store's optional result message is relayed, and most
     * actions resend a fresh admin snapshot.
     */
    public static void handleAdminAction(ServerPlayer player, int actionId, int a, int b, int c, int d) {
        if (!player.hasPermissions(4)) {
            return;
        }
        if (!DraroLiaFeatures.isDimensionEnabled()) {
            player.sendSystemMessage(Component.literal("Plot admin requires dimension_enabled=true on this server.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        PlotAdminAction[] actions = PlotAdminAction.values();
        if (actionId < 0 || actionId >= actions.length) {
            return;
        }
        switch (actions[actionId]) {
            case REFRESH -> DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
            case APPLY_GRID -> {
                // Width and height are clamped to 1..256, so a requested 0 becomes 1 and 1000
                // becomes 256; c and d go to the store unchanged.
                int newW = Mth.clamp(a, 1, 256);
                int newH = Mth.clamp(b, 1, 256);
                PlotStore store = PlotStore.get(player.getServer().overworld());
                store.applyGridResize(player.getServer(), newW, newH, c, d).ifPresent(player::sendSystemMessage);
                DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
            }
            case APPLY_STRIDE -> {
                // Plot size is clamped to 1..32 and gap size to 0..8.
                int pch = Mth.clamp(a, 1, 32);
                int gap = Mth.clamp(b, 0, 8);
                PlotStore store = PlotStore.get(player.getServer().overworld());
                store.applyStrideResize(player.getServer(), pch, gap, c, d).ifPresent(player::sendSystemMessage);
                DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
            }
            // For TELEPORT, a is the plot index. For CLEAR_OWNERSHIP, FORCE_REGEN, REGEN_UNCLAIMED
            // and GAP_REGEN, d carries the clear options. For the gap actions, a is orientation, b
            // the column and c the row.
            case TELEPORT -> adminTeleportToPlot(player, a);
            case CLEAR_OWNERSHIP -> adminClearOwnership(player, a, d);
            case FORCE_REGEN -> adminForceRegen(player, a, d);
            case REGEN_UNCLAIMED -> {
                queueRegenAllUnclaimedPlots(player, d);
                DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
            }
            case GAP_TELEPORT -> adminTeleportToGap(player, a, b, c);
            case GAP_REGEN -> adminRegenGap(player, a, b, c, d);
        }
    }

    /**
     * Builds one cell per plot in index order, along with grid dimensions, chunk sizes and
     * corridor wipe progress. Owner text is empty for unclaimed plots or missing names.
     */
    private static PlotAdminSnapshot buildAdminSnapshot(ServerPlayer player) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        int w = PlotLayout.plotsPerRow(store);
        int h = PlotLayout.prebuildRows(store);
        int cs = PlotLayout.chunkSize(store);
        int g = PlotLayout.gapChunkSize(store);
        int total = PlotLayout.totalPlots(store);
        List<PlotAdminCell> cells = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            PlotLayout.PlotBounds b = PlotLayout.bounds(store, i);
            PlotStore.PlotEntry e = store.plotIfPresent(i);
            boolean claimed = e != null && e.claimed;
            String owner = claimed && e.ownerName != null ? e.ownerName : "";
            boolean busy = e != null && e.busy;
            boolean init = e != null && e.initialized;
            int jp = PlotAdminJobProgress.percentForSnapshot(store, i, busy);
            cells.add(new PlotAdminCell(i, b.label(), claimed, busy, init, owner, jp));
        }
        int orphanPct = PlotAdminOrphanProgress.percentForSnapshot(store);
        int orphanVol = PlotAdminOrphanProgress.volumesRemaining(store);
        return new PlotAdminSnapshot(w, h, cs, g, cells, orphanPct, orphanVol);
    }

    /**
     * Teleports an operator to any plot by index, using its custom home when set. Indexes outside
     * the grid are ignored without a message.
     */
    private static void adminTeleportToPlot(ServerPlayer player, int index) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        if (index < 0 || index >= PlotLayout.totalPlots(store)) {
            return;
        }
        ServerLevel build = PlotLayout.buildLevel(player.getServer());
        if (build == null) {
            return;
        }
        PlotLayout.PlotBounds b = PlotLayout.bounds(store, index);
        PlotStore.PlotEntry e = store.plotIfPresent(index);
        BlockPos pos = (e != null && e.hasCustomHome)
                ? new BlockPos(e.homeX, e.homeY, e.homeZ)
                : b.teleportPos();
        player.teleportTo(build, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal("Teleported to plot " + b.label()).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Drops a plot's owner and queues a full unclaimed wipe with the given clear options. Only a
     * queued or active job blocks it; the entry's busy flag is not checked.
     */
    private static void adminClearOwnership(ServerPlayer player, int index, int clearOptions) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        if (index < 0 || index >= PlotLayout.totalPlots(store)) {
            return;
        }
        if (PlotJobs.isQueuedOrActive(store, index)) {
            player.sendSystemMessage(Component.literal("That plot has an active job.").withStyle(ChatFormatting.RED));
            return;
        }
        store.clearOwnership(index);
        PlotJob job = PlotJobs.makeUnclaimedFull(index);
        PlotJobs.applyClearOptions(job, clearOptions);
        PlotJobs.enqueue(store, job);
        // With the gap option, the corridor footprints next to this plot are queued for wiping as
        // well.
        if (PlotAdminClearOptions.includeGap(clearOptions)) {
            store.enqueueGapFootprintsAdjacentToPlot(index, false);
        }
        player.sendSystemMessage(Component.literal("Cleared ownership and queued terrain reset.")
                .withStyle(ChatFormatting.GOLD));
        DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
    }

    /**
     * Orientation 0 is a vertical strip, 1 a horizontal strip and 2 an intersection; any other
     * value, or an empty result from the layout, ends without a message.
     */
    private static void adminTeleportToGap(ServerPlayer player, int orient, int col, int row) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        Optional<PlotLayout.PlotBounds> strip = switch (orient) {
            case 0 -> PlotLayout.verticalGapStrip(store, col, row);
            case 1 -> PlotLayout.horizontalGapStrip(store, col, row);
            case 2 -> PlotLayout.gapIntersection(store, col, row);
            default -> Optional.empty();
        };
        if (strip.isEmpty()) {
            return;
        }
        ServerLevel build = PlotLayout.buildLevel(player.getServer());
        if (build == null) {
            return;
        }
        BlockPos pos = strip.get().teleportPos();
        player.teleportTo(build, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal("Teleported to inter-plot corridor").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Resolves the corridor piece the same way as adminTeleportToGap, then queues a wipe of just
     * that one footprint.
     */
    private static void adminRegenGap(ServerPlayer player, int orient, int col, int row, int clearOptions) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        Optional<PlotLayout.PlotBounds> strip = switch (orient) {
            case 0 -> PlotLayout.verticalGapStrip(store, col, row);
            case 1 -> PlotLayout.horizontalGapStrip(store, col, row);
            case 2 -> PlotLayout.gapIntersection(store, col, row);
            default -> Optional.empty();
        };
        if (strip.isEmpty()) {
            return;
        }
        store.enqueueOrphanFootprintWipes(List.of(strip.get()), false);
        player.sendSystemMessage(Component.literal("Queued corridor terrain refresh").withStyle(ChatFormatting.GOLD));
        DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
    }

    /**
     * Regenerates a plot by index. Claimed plots get the full claimed job with their stored floor;
     * others get the full unclaimed job. The clear options apply in both cases, and a queued or
     * active job blocks the request.
     */
    private static void adminForceRegen(ServerPlayer player, int index, int clearOptions) {
        PlotStore store = PlotStore.get(player.getServer().overworld());
        if (index < 0 || index >= PlotLayout.totalPlots(store)) {
            return;
        }
        if (PlotJobs.isQueuedOrActive(store, index)) {
            player.sendSystemMessage(Component.literal("That plot has an active job.").withStyle(ChatFormatting.RED));
            return;
        }
        PlotStore.PlotEntry e = store.plotIfPresent(index);
        PlotJob job;
        if (e != null && e.claimed) {
            Block floor = PlotFloorPalette.blockForKey(e.floorKey);
            job = PlotJobs.makeClaimedFull(index, floor);
        } else {
            job = PlotJobs.makeUnclaimedFull(index);
        }
        PlotJobs.applyClearOptions(job, clearOptions);
        PlotJobs.enqueue(store, job);
        if (PlotAdminClearOptions.includeGap(clearOptions)) {
            store.enqueueGapFootprintsAdjacentToPlot(index, false);
        }
        player.sendSystemMessage(Component.literal("Queued full regeneration.").withStyle(ChatFormatting.GOLD));
        DraroLiaNetworking.sendOpenAdminGui(player, buildAdminSnapshot(player));
    }
}
