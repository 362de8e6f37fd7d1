/*
 * Keeps the saved state of a plot grid in a build dimension: plot entries keyed by grid index, a
 * reverse owner-to-index map, terrain jobs, per-player selections, floor choices, teleport flags
 * and inventory snapshots, runtime overrides of the grid geometry, and a queue of footprint wipes.
 * get loads or creates one instance from the overworld's data storage, readFromTag restores each
 * collection from NBT, and save writes them back under the same keys. Most mutators call setDirty
 * so the game writes the change on its next save. Grid and stride resizes check confirmation bits
 * first, then clear the job queue, queue wipes for old footprints and store the new geometry.
 * tickOrphanFootprintWipes then works through the wipe queue one head task at a time.
 */
package com.drarolia.plot;

import com.drarolia.config.DraroLiaConfig;
import com.drarolia.network.PlotAdminClearOptions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlotStore extends SavedData {
    public static final String LAYOUT_VERSION = "build_plot_v12_mod_native";

    /**
     * Empty until setLayoutVersion is called or a save holding layout_version is read.
     */
    private String layoutVersion = "";
    private boolean layoutMigrationQueued = false;

    /**
     * Grid index to plot, where index = row * plotsPerRow + col; applyGridResize decodes it with
     * idx / oldW and idx % oldW. plot() creates entries lazily, so a missing key is a slot nobody
     * has touched.
     */
    private final Map<Integer, PlotEntry> plots = new HashMap<>();
    /**
     * Reverse map from owner to plot index, kept in step with plots by claim, clearOwnership and
     * rebuildPlayerOwnershipIndex. It holds one index per player, so if several entries name the
     * same owner, the last one put wins.
     */
    private final Map<UUID, Integer> playerOwnedIndex = new HashMap<>();

    /**
     * Null when no job is running. It is saved along with the queue, so pending work survives a
     * restart.
     */
    private PlotJob activeJob = null;
    private final Deque<PlotJob> queue = new ArrayDeque<>();

    private final Map<UUID, PlotSelection> selections = new HashMap<>();
    private final Map<UUID, String> floorPreference = new HashMap<>();
    /**
     * awaitingTeleport only ever holds true, because setAwaitingTeleport(false) removes the key.
     * teleportNoticeTick is a per-player counter that is reset to 0 whenever the flag is set.
     */
    private final Map<UUID, Boolean> awaitingTeleport = new HashMap<>();
    private final Map<UUID, Integer> teleportNoticeTick = new HashMap<>();
    /** Per-player inventory snapshots taken for the build dimension. */
    private final Map<UUID, CompoundTag> buildInventorySnapshots = new HashMap<>();

    /**
     * Incremented by tickClock() and saved with the store; incrementing does not mark the store
     * dirty by itself.
     */
    private int tickClock = 0;
    /**
     * The four runtime fields override the config grid and stride. A value of 0 or less means the
     * config value is used; see effectivePlotsPerRow and its siblings.
     */
    private int runtimePlotsPerRow;
    private int runtimePrebuildRows;
    private int runtimePlotChunkSize;
    private int runtimeGapChunkSize;

    /**
     * FIFO queue of terrain wipes; each tick advances only the head task.
     */
    private final ArrayDeque<PlotOrphanFootprintWiper.Task> orphanFootprintWipes = new ArrayDeque<>();
    /** Size of the current wipe batch (grows when work is enqueued) and how many of its tasks are done. */
    private int orphanWipeBatchTarget;
    /**
     * Both counters return to 0 when the queue drains, so completed/target progress starts over
     * for the next batch.
     */
    private int orphanWipeBatchCompleted;

    /**
     * Looks up the store under a fixed key in the given level's data storage. If nothing is saved
     * yet, PlotStore::new supplies an empty store; otherwise loadFromTag builds one from the saved
     * tag.
     */
    public static PlotStore get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlotStore::new, PlotStore::loadFromTag, DataFixTypes.LEVEL),
                "build_dim_plot_store"
        );
    }

    /**
     * Private, so instances only come from get, either through the factory or through loadFromTag.
     */
    private PlotStore() {}

    /**
     * Used by the SavedData factory; it fills a fresh store, so fields the tag lacks keep their
     * defaults.
     */
    public static PlotStore loadFromTag(CompoundTag tag, HolderLookup.Provider registries) {
        PlotStore store = new PlotStore();
        store.readFromTag(tag, registries);
        return store;
    }

    private void readFromTag(CompoundTag root, HolderLookup.Provider registries) {
        // Missing keys read as empty, false or 0, so a tag with no data gives an empty store with
        // config-default geometry.
        layoutVersion = root.getString("layout_version");
        layoutMigrationQueued = root.getBoolean("layout_migration_queued");
        // Both maps are rebuilt together so the owner index matches the loaded entries.
        plots.clear();
        playerOwnedIndex.clear();

        ListTag plotList = root.getList("plots", Tag.TAG_COMPOUND);
        for (int i = 0; i < plotList.size(); i++) {
            CompoundTag pt = plotList.getCompound(i);
            int idx = pt.getInt("index");
            PlotEntry e = PlotEntry.read(pt);
            plots.put(idx, e);
            // Only claimed entries with an owner go into the reverse index. If two saved entries
            // name the same player, the later one in the list wins.
            if (e.claimed && e.owner != null) playerOwnedIndex.put(e.owner, idx);
        }

        queue.clear();
        ListTag q = root.getList("queue", Tag.TAG_COMPOUND);
        for (int i = 0; i < q.size(); i++) {
            PlotJob job = PlotSerialization.readJob(q.getCompound(i));
            // Entries that PlotSerialization cannot read come back null and are skipped, so the
            // remaining queue order is kept.
            if (job != null) queue.addLast(job);
        }
        // When there is no saved active job, activeJob stays null, because this store is fresh.
        if (root.contains("active_job", Tag.TAG_COMPOUND)) {
            activeJob = PlotSerialization.readJob(root.getCompound("active_job"));
        }

        selections.clear();
        ListTag sel = root.getList("selections", Tag.TAG_COMPOUND);
        for (int i = 0; i < sel.size(); i++) {
            CompoundTag st = sel.getCompound(i);
            UUID id = st.getUUID("player");
            selections.put(id, PlotSelection.read(st));
        }

        floorPreference.clear();
        ListTag fp = root.getList("floor_prefs", Tag.TAG_COMPOUND);
        for (int i = 0; i < fp.size(); i++) {
            CompoundTag ft = fp.getCompound(i);
            floorPreference.put(ft.getUUID("id"), ft.getString("key"));
        }

        awaitingTeleport.clear();
        ListTag at = root.getList("awaiting_tp", Tag.TAG_COMPOUND);
        for (int i = 0; i < at.size(); i++) {
            CompoundTag t = at.getCompound(i);
            awaitingTeleport.put(t.getUUID("id"), t.getBoolean("v"));
        }

        teleportNoticeTick.clear();
        ListTag nt = root.getList("tp_notice", Tag.TAG_COMPOUND);
        for (int i = 0; i < nt.size(); i++) {
            CompoundTag t = nt.getCompound(i);
            teleportNoticeTick.put(t.getUUID("id"), t.getInt("v"));
        }

        buildInventorySnapshots.clear();
        ListTag invSnaps = root.getList("build_inv_snapshots", Tag.TAG_COMPOUND);
        for (int i = 0; i < invSnaps.size(); i++) {
            CompoundTag st = invSnaps.getCompound(i);
            // The snapshot is copied so the map does not share a tag with the tag being loaded.
            buildInventorySnapshots.put(st.getUUID("player"), st.getCompound("data").copy());
        }

        tickClock = root.getInt("tick_clock");
        // Zero values here mean the config defaults apply, through the effective getters.
        runtimePlotsPerRow = root.getInt("runtime_plots_per_row");
        runtimePrebuildRows = root.getInt("runtime_prebuild_rows");
        runtimePlotChunkSize = root.getInt("runtime_plot_chunk_size");
        runtimeGapChunkSize = root.getInt("runtime_gap_chunk_size");

        orphanFootprintWipes.clear();
        ListTag ow = root.getList("orphan_footprint_wipes", Tag.TAG_COMPOUND);
        for (int i = 0; i < ow.size(); i++) {
            PlotOrphanFootprintWiper.Task t = readOrphanWipeTask(ow.getCompound(i));
            if (t != null) {
                orphanFootprintWipes.addLast(t);
            }
        }
        orphanWipeBatchTarget = root.getInt("orphan_wipe_batch_target");
        orphanWipeBatchCompleted = root.getInt("orphan_wipe_batch_completed");
        // If wipes are pending but the saved target is 0 or less, the batch is restarted at the
        // queue size so progress stays within range. Example: 4 queued tasks with target 0 give
        // target 4 and completed 0.
        if (!orphanFootprintWipes.isEmpty() && orphanWipeBatchTarget <= 0) {
            orphanWipeBatchTarget = orphanFootprintWipes.size();
            orphanWipeBatchCompleted = 0;
        }
    }

    /**
     * Writes every field under the keys readFromTag expects, so a save followed by a load gives
     * back the same state. Map-backed lists follow HashMap iteration order, which readFromTag does
     * not depend on.
     */
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        root.putString("layout_version", layoutVersion);
        root.putBoolean("layout_migration_queued", layoutMigrationQueued);

        ListTag plotList = new ListTag();
        for (Map.Entry<Integer, PlotEntry> e : plots.entrySet()) {
            CompoundTag pt = new CompoundTag();
            pt.putInt("index", e.getKey());
            e.getValue().write(pt);
            plotList.add(pt);
        }
        root.put("plots", plotList);

        ListTag q = new ListTag();
        // The queue is written head first, and readFromTag appends with addLast, so job order
        // survives a round trip.
        for (PlotJob job : queue) q.add(PlotSerialization.writeJob(job));
        root.put("queue", q);
        // The key is written only when a job is active; readFromTag treats its absence as null.
        if (activeJob != null) root.put("active_job", PlotSerialization.writeJob(activeJob));

        ListTag sel = new ListTag();
        for (Map.Entry<UUID, PlotSelection> e : selections.entrySet()) {
            CompoundTag st = new CompoundTag();
            st.putUUID("player", e.getKey());
            e.getValue().write(st);
            sel.add(st);
        }
        root.put("selections", sel);

        ListTag fp = new ListTag();
        for (Map.Entry<UUID, String> e : floorPreference.entrySet()) {
            CompoundTag ft = new CompoundTag();
            ft.putUUID("id", e.getKey());
            ft.putString("key", e.getValue());
            fp.add(ft);
        }
        root.put("floor_prefs", fp);

        ListTag at = new ListTag();
        for (Map.Entry<UUID, Boolean> e : awaitingTeleport.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", e.getKey());
            // A null value is written as false; setAwaitingTeleport only ever stores true.
            t.putBoolean("v", Boolean.TRUE.equals(e.getValue()));
            at.add(t);
        }
        root.put("awaiting_tp", at);

        ListTag nt = new ListTag();
        for (Map.Entry<UUID, Integer> e : teleportNoticeTick.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", e.getKey());
            t.putInt("v", e.getValue());
            nt.add(t);
        }
        root.put("tp_notice", nt);

        ListTag invSnaps = new ListTag();
        for (Map.Entry<UUID, CompoundTag> e : buildInventorySnapshots.entrySet()) {
            CompoundTag st = new CompoundTag();
            st.putUUID("player", e.getKey());
            // The snapshot is copied so later edits to the saved tag cannot change the live
            // snapshot.
            st.put("data", e.getValue().copy());
            invSnaps.add(st);
        }
        root.put("build_inv_snapshots", invSnaps);

        root.putInt("tick_clock", tickClock);
        root.putInt("runtime_plots_per_row", runtimePlotsPerRow);
        root.putInt("runtime_prebuild_rows", runtimePrebuildRows);
        root.putInt("runtime_plot_chunk_size", runtimePlotChunkSize);
        root.putInt("runtime_gap_chunk_size", runtimeGapChunkSize);

        ListTag ow = new ListTag();
        for (PlotOrphanFootprintWiper.Task t : orphanFootprintWipes) {
            ow.add(writeOrphanWipeTask(t));
        }
        root.put("orphan_footprint_wipes", ow);
        root.putInt("orphan_wipe_batch_target", orphanWipeBatchTarget);
        root.putInt("orphan_wipe_batch_completed", orphanWipeBatchCompleted);
        return root;
    }

    /** Null if the tag has no bounds; such tasks are dropped on load. */
    private static PlotOrphanFootprintWiper.Task readOrphanWipeTask(CompoundTag tag) {
        // min_x marks a complete task tag; without it the task is skipped instead of being built
        // with zero bounds.
        if (!tag.contains("min_x")) {
            return null;
        }
        int idx = tag.getInt("index");
        int row = tag.getInt("row");
        int col = tag.getInt("col");
        String label = tag.getString("label");
        // Rebuilds the bounds from the flat keys written by writeOrphanWipeTask. An empty label
        // becomes "?".
        PlotLayout.PlotBounds bounds = new PlotLayout.PlotBounds(
                idx,
                row,
                col,
                label.isEmpty() ? "?" : label,
                tag.getInt("min_x"),
                tag.getInt("max_x"),
                tag.getInt("min_z"),
                tag.getInt("max_z"),
                tag.getInt("center_x"),
                tag.getInt("center_z")
        );
        boolean refill = tag.getBoolean("refill_bedrock_base");
        boolean preserve = tag.getBoolean("preserve_bedrock_layer");
        PlotOrphanFootprintWiper.Task task = new PlotOrphanFootprintWiper.Task(bounds, refill, preserve);
        // phase defaults to 0 when absent. The cursor, sweep and chunk flags read as 0 or false
        // when missing, so a task resumes from whatever progress was saved.
        task.phase = tag.contains("wipe_phase") ? tag.getInt("wipe_phase") : 0;
        task.cursorY = tag.getInt("cursor_y");
        task.sweepX = tag.getInt("sweep_x");
        task.sweepZ = tag.getInt("sweep_z");
        task.chunksForced = tag.getBoolean("chunks_forced");
        return task;
    }

    /**
     * Writes all bounds fields plus wipe progress, which lets readOrphanWipeTask resume a task
     * part-way through the wipe.
     */
    private static CompoundTag writeOrphanWipeTask(PlotOrphanFootprintWiper.Task task) {
        CompoundTag tag = new CompoundTag();
        PlotLayout.PlotBounds b = task.bounds;
        tag.putInt("index", b.index());
        tag.putInt("row", b.row());
        tag.putInt("col", b.col());
        tag.putString("label", b.label());
        tag.putInt("min_x", b.minX());
        tag.putInt("max_x", b.maxX());
        tag.putInt("min_z", b.minZ());
        tag.putInt("max_z", b.maxZ());
        tag.putInt("center_x", b.centerX());
        tag.putInt("center_z", b.centerZ());
        tag.putBoolean("refill_bedrock_base", task.refillBedrockBase);
        tag.putBoolean("preserve_bedrock_layer", task.preserveBedrockLayerDuringClear);
        tag.putInt("wipe_phase", task.phase);
        tag.putInt("cursor_y", task.cursorY);
        tag.putInt("sweep_x", task.sweepX);
        tag.putInt("sweep_z", task.sweepZ);
        tag.putBoolean("chunks_forced", task.chunksForced);
        return tag;
    }

    /**
     * True while any wipe, including a partly done head task, is still queued.
     */
    public boolean hasOrphanFootprintWipes() {
        return !orphanFootprintWipes.isEmpty();
    }

    /** Queues terrain wipes for the given footprints, without bedrock refill or bedrock preservation. */
    public void enqueueOrphanFootprintWipes(List<PlotLayout.PlotBounds> regions) {
        // Convenience form used for dropped slots and old stride footprints.
        enqueueOrphanFootprintWipes(regions, false, false);
    }

    /**
     * Queues one wipe task per distinct footprint (by min/max corners), ordered by plot index,
     * and grows the current batch target accordingly.
     */
    public void enqueueOrphanFootprintWipes(List<PlotLayout.PlotBounds> regions,
                                            boolean refillGapBedrock,
                                            boolean preserveBedrockLayerDuringClear) {
        // Regions are deduplicated by their corner string, keeping the first occurrence. Example:
        // two bounds with corners 0:0:31:31 but different indexes yield one task, carrying the
        // first one's index.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        ArrayList<PlotLayout.PlotBounds> unique = new ArrayList<>();
        for (PlotLayout.PlotBounds b : regions) {
            String key = b.minX() + ":" + b.minZ() + ":" + b.maxX() + ":" + b.maxZ();
            if (seen.add(key)) {
                unique.add(b);
            }
        }
        // The sort is by plot index, so wipes run in index order whatever order the caller passed.
        unique.sort(Comparator.comparingInt(PlotLayout.PlotBounds::index));
        // The target grows by the number of new tasks, not by the input size. Example: target 3,
        // completed 1, and 5 regions with 2 duplicates gives target 6.
        if (!unique.isEmpty()) {
            orphanWipeBatchTarget += unique.size();
            for (PlotLayout.PlotBounds b : unique) {
                orphanFootprintWipes.addLast(
                        new PlotOrphanFootprintWiper.Task(b, refillGapBedrock, preserveBedrockLayerDuringClear));
            }
        }
        // The store is marked dirty even when nothing was added.
        setDirty();
    }

    /**
     * Form used for gap strips; the bedrock layer is not preserved.
     */
    public void enqueueOrphanFootprintWipes(List<PlotLayout.PlotBounds> regions, boolean refillGapBedrock) {
        enqueueOrphanFootprintWipes(regions, refillGapBedrock, false);
    }

    /** Queues wipes for the gap strip footprints next to {@code plotIndex} in the current grid. */
    public void enqueueGapFootprintsAdjacentToPlot(int plotIndex, boolean refillBedrock) {
        // Gap footprints come from the grid as currently stored in this store; if there are none,
        // nothing is queued.
        List<PlotLayout.PlotBounds> gaps = PlotLayout.neighboringGapFootprints(this, plotIndex);
        if (!gaps.isEmpty()) {
            enqueueOrphanFootprintWipes(gaps, refillBedrock);
        }
    }

    /**
     * Advances only the head task by up to budget units of work. A task that needs several ticks
     * stays at the head until PlotOrphanFootprintWiper.tick reports it done.
     */
    public void tickOrphanFootprintWipes(ServerLevel build, int budget) {
        if (orphanFootprintWipes.isEmpty()) {
            return;
        }
        PlotOrphanFootprintWiper.Task head = orphanFootprintWipes.peekFirst();
        boolean done = PlotOrphanFootprintWiper.tick(build, head, budget);
        if (done) {
            // The finished task is removed and counted. When the queue empties, both batch
            // counters go back to 0 so the next enqueue starts a new batch.
            orphanFootprintWipes.pollFirst();
            orphanWipeBatchCompleted++;
            if (orphanFootprintWipes.isEmpty()) {
                orphanWipeBatchTarget = 0;
                orphanWipeBatchCompleted = 0;
            }
        }
        // Marked dirty on every tick with work, so the saved progress of the head task stays
        // current.
        setDirty();
    }

    /**
     * Returns null when no wipe is queued.
     */
    public PlotOrphanFootprintWiper.Task peekOrphanFootprintWipeHead() {
        return orphanFootprintWipes.peekFirst();
    }

    /** The queued footprint wipes, head first. */
    public Iterable<PlotOrphanFootprintWiper.Task> orphanFootprintWipes() {
        // Returns the live deque rather than a copy, so removing through its iterator changes the
        // store.
        return orphanFootprintWipes;
    }

    public int orphanFootprintWipeQueueSize() {
        return orphanFootprintWipes.size();
    }

    /**
     * Pair this with orphanWipeBatchCompleted for progress. Example: target 6 and completed 4
     * means 2 tasks are left in the batch.
     */
    public int orphanWipeBatchTarget() {
        return orphanWipeBatchTarget;
    }

    public int orphanWipeBatchCompleted() {
        return orphanWipeBatchCompleted;
    }

    /** Effective plots per row (runtime override or config default fallback). */
    public int effectivePlotsPerRow() {
        // A runtime value above 0 wins, and 0 or less falls back to config. Example:
        // runtimePlotsPerRow 0 with a config value of 8 gives 8, while runtimePlotsPerRow 5 gives
        // 5.
        return runtimePlotsPerRow > 0 ? runtimePlotsPerRow : DraroLiaConfig.PLOTS_PER_ROW.get();
    }

    /**
     * Same fallback rule as effectivePlotsPerRow, applied to rows, plot chunk size and gap chunk
     * size.
     */
    public int effectivePrebuildRows() {
        return runtimePrebuildRows > 0 ? runtimePrebuildRows : DraroLiaConfig.PREBUILD_ROWS.get();
    }

    public int effectivePlotChunkSize() {
        return runtimePlotChunkSize > 0 ? runtimePlotChunkSize : DraroLiaConfig.PLOT_CHUNK_SIZE.get();
    }

    public int effectiveGapChunkSize() {
        return runtimeGapChunkSize > 0 ? runtimeGapChunkSize : DraroLiaConfig.GAP_CHUNK_SIZE.get();
    }

    /** Overrides the {@link DraroLiaConfig} grid defaults (plots per row × row count); values of 0 fall back to config. */
    public void setRuntimeGridDimensions(int plotsPerRow, int prebuildRows) {
        // Values are stored as given with no range check; through the effective getters, 0 or a
        // negative value means the config value.
        runtimePlotsPerRow = plotsPerRow;
        runtimePrebuildRows = prebuildRows;
        setDirty();
    }

    /** Overrides the {@link DraroLiaConfig} plot and gap chunk sizes; values of 0 fall back to config. */
    public void setRuntimeStride(int plotChunkSize, int gapChunkSize) {
        // Same rule as setRuntimeGridDimensions; a value of 0 or less here makes the effective
        // chunk or gap size come from config.
        runtimePlotChunkSize = plotChunkSize;
        runtimeGapChunkSize = gapChunkSize;
        setDirty();
    }

    /**
     * Resizes the grid, keeping each plot's row and column. Plots outside the new grid are dropped and their footprints
     * wiped; this needs {@code confirmMask} bit 1 for unclaimed and bit 2 for claimed plots. New slots get terrain jobs.
     */
    public Optional<Component> applyGridResize(MinecraftServer server, int newW, int newH, int confirmMask, int clearOpts) {
        // Old dimensions are read before any change, because every step below compares slots
        // against them.
        int oldW = effectivePlotsPerRow();
        int oldH = effectivePrebuildRows();
        // An unchanged grid is a no-op that returns no message. An empty Optional also means
        // success; a present one carries the red error text to show.
        if (newW == oldW && newH == oldH) {
            return Optional.empty();
        }
        // The build level must be loaded before anything changes, since clearing jobs needs it.
        ServerLevel build = PlotLayout.buildLevel(server);
        if (build == null) {
            return Optional.of(Component.literal("Build dimension not loaded.").withStyle(ChatFormatting.RED));
        }
        boolean needUnclaimedConfirm = false;
        boolean needClaimedConfirm = false;
        // A slot survives when its old row and column both fit the new grid. Example: oldW 4 and
        // idx 7 give row 1, col 3; with newW 3 the slot is dropped, and its claimed flag decides
        // which confirmation is needed.
        for (Map.Entry<Integer, PlotEntry> e : plots.entrySet()) {
            int idx = e.getKey();
            int row = idx / oldW;
            int col = idx % oldW;
            if (row < newH && col < newW) {
                continue;
            }
            if (e.getValue().claimed) {
                needClaimedConfirm = true;
            } else {
                needUnclaimedConfirm = true;
            }
        }
        // Both confirmations are checked before anything is mutated, so a refusal leaves plots,
        // jobs and geometry untouched. Bit value 1 confirms unclaimed removals and bit value 2
        // confirms claimed ones.
        if (needUnclaimedConfirm && (confirmMask & 1) == 0) {
            return Optional.of(
                    Component.literal("Confirm removal of unclaimed plots outside the new grid in the admin GUI.")
                            .withStyle(ChatFormatting.RED));
        }
        if (needClaimedConfirm && (confirmMask & 2) == 0) {
            return Optional.of(
                    Component.literal("Confirm removal of claimed plots outside the new grid in the admin GUI.")
                            .withStyle(ChatFormatting.RED));
        }

        // Pending jobs are dropped before renumbering. Jobs are built around plot indexes (see
        // makeClaimedFull), and the remap below changes those indexes.
        PlotJobs.clearQueue(build, this);

        // Dropped footprints use the old width, height, chunk and gap sizes, which is the layout
        // their terrain was built under.
        int oldC = effectivePlotChunkSize();
        int oldG = effectiveGapChunkSize();
        List<PlotLayout.PlotBounds> droppedFootprints = new ArrayList<>();
        for (Map.Entry<Integer, PlotEntry> e : plots.entrySet()) {
            int idx = e.getKey();
            int row = idx / oldW;
            int col = idx % oldW;
            if (row < newH && col < newW) {
                continue;
            }
            droppedFootprints.add(PlotLayout.strideSlotFootprint(idx, oldW, oldH, oldC, oldG));
        }

        // Kept entries move to their new index under the new width. Example: oldW 4 and idx 6 give
        // row 1, col 2, which becomes index 1 * 3 + 2 = 5 when newW is 3.
        Map<Integer, PlotEntry> next = new HashMap<>();
        for (Map.Entry<Integer, PlotEntry> e : plots.entrySet()) {
            int idx = e.getKey();
            int row = idx / oldW;
            int col = idx % oldW;
            if (row < newH && col < newW) {
                int ni = row * newW + col;
                next.put(ni, e.getValue());
            }
        }
        plots.clear();
        plots.putAll(next);
        // Owners' indexes may have changed or vanished, so the reverse map is rebuilt from the
        // remapped plots.
        rebuildPlayerOwnershipIndex();
        // The new dimensions are stored before the gap strips and new-slot jobs below, since
        // interPlotGapFootprints reads this store and the jobs use new indexes.
        setRuntimeGridDimensions(newW, newH);

        setDirty();
        if (!droppedFootprints.isEmpty()) {
            enqueueOrphanFootprintWipes(droppedFootprints);
        }
        // Only a shrink with a non-zero old gap leaves gap strips outside the new grid, and those
        // are computed from the old geometry.
        if ((newW < oldW || newH < oldH) && oldG > 0) {
            List<PlotLayout.PlotBounds> orphanGaps =
                    PlotLayout.orphanGapFootprintsAfterGridShrink(oldW, oldH, newW, newH, oldC, oldG);
            if (!orphanGaps.isEmpty()) {
                enqueueOrphanFootprintWipes(orphanGaps, false);
            }
        }
        // If the clear options include gaps, every inter-plot gap strip of the resized grid is
        // also queued for wiping.
        if (PlotAdminClearOptions.includeGap(clearOpts)) {
            List<PlotLayout.PlotBounds> gapStrips = PlotLayout.interPlotGapFootprints(this);
            if (!gapStrips.isEmpty()) {
                enqueueOrphanFootprintWipes(gapStrips, false);
            }
        }
        // Slots that existed before keep their terrain; only slots beyond the old width or height
        // get build jobs.
        enqueueTerrainJobsForNewGridSlotsOnly(oldW, oldH, newW, newH, clearOpts);
        return Optional.empty();
    }

    /**
     * Wipes all old slot footprints and queues a layout rebuild under the new stride. Needs {@code confirmMask} bit 1 for
     * unclaimed and bit 2 for claimed slots; claimed plots are rebuilt only when bit 2 is set.
     */
    public Optional<Component> applyStrideResize(MinecraftServer server, int newChunk, int newGap, int confirmMask, int clearOpts) {
        // All four old values are captured first, because the wipes below must cover the old
        // stride's layout.
        int oldC = effectivePlotChunkSize();
        int oldG = effectiveGapChunkSize();
        int oldW = effectivePlotsPerRow();
        int oldH = effectivePrebuildRows();
        if (newChunk == oldC && newGap == oldG) {
            return Optional.empty();
        }
        // Every old slot counts here: a claimed entry needs bit value 2, and an unclaimed or
        // never-created slot needs bit value 1. With an old total of 0, no confirmation is needed.
        int oldTotal = oldW * oldH;
        boolean needUnclaimedConfirm = false;
        boolean needClaimedConfirm = false;
        for (int i = 0; i < oldTotal; i++) {
            PlotEntry e = plotIfPresent(i);
            if (e != null && e.claimed) {
                needClaimedConfirm = true;
            } else {
                needUnclaimedConfirm = true;
            }
        }
        if (needUnclaimedConfirm && (confirmMask & 1) == 0) {
            return Optional.of(
                    Component.literal("Confirm regenerating unclaimed plots for the new chunk geometry in the admin GUI.")
                            .withStyle(ChatFormatting.RED));
        }
        if (needClaimedConfirm && (confirmMask & 2) == 0) {
            return Optional.of(
                    Component.literal("Confirm regenerating claimed plots for the new chunk geometry in the admin GUI.")
                            .withStyle(ChatFormatting.RED));
        }

        // Unlike applyGridResize, the build level is checked only after confirmation, but still
        // before any state changes.
        ServerLevel build = PlotLayout.buildLevel(server);
        if (build == null) {
            return Optional.of(Component.literal("Build dimension not loaded.").withStyle(ChatFormatting.RED));
        }
        PlotJobs.clearQueue(build, this);
        // Every old slot footprint is wiped, claimed or not, because the new stride moves every
        // plot.
        List<PlotLayout.PlotBounds> oldFootprints = new ArrayList<>();
        for (int i = 0; i < oldTotal; i++) {
            oldFootprints.add(PlotLayout.strideSlotFootprint(i, oldW, oldH, oldC, oldG));
        }
        if (!oldFootprints.isEmpty()) {
            enqueueOrphanFootprintWipes(oldFootprints);
        }
        // Checks every stored entry, not only those inside the old grid.
        boolean anyClaimed = plots.values().stream().anyMatch(e -> e.claimed);

        // The new stride is stored before the rebuild is queued.
        setRuntimeStride(newChunk, newGap);

        setDirty();
        // Claimed plots are included in the rebuild only when some plot is claimed and bit value 2
        // was given.
        PlotJobs.queueLayoutRebuild(server, anyClaimed && (confirmMask & 2) != 0, clearOpts);
        return Optional.empty();
    }

    /**
     * Queues a full build job for each slot of the new grid that lies beyond the old width or
     * height. Example: old 3×2 and new 4×2 give ni=3 (row 0, col 3), which gets a job, and ni=5
     * (row 1, col 1), which is skipped.
     */
    private void enqueueTerrainJobsForNewGridSlotsOnly(int oldW, int oldH, int newW, int newH, int clearOpts) {
        int newTotal = newW * newH;
        for (int ni = 0; ni < newTotal; ni++) {
            int row = ni / newW;
            int col = ni % newW;
            if (col >= oldW || row >= oldH) {
                // plot() creates an unclaimed entry for a slot that has none, so a brand-new slot
                // gets the unclaimed job.
                PlotEntry e = plot(ni);
                PlotJob job;
                if (e.claimed) {
                    // A claimed slot is rebuilt with its owner's floor block, looked up from the
                    // stored floor key.
                    Block floor = PlotFloorPalette.blockForKey(e.floorKey);
                    job = PlotJobs.makeClaimedFull(ni, floor);
                } else {
                    job = PlotJobs.makeUnclaimedFull(ni);
                }
                // Clear options are applied to each job before it is queued, the same way for
                // claimed and unclaimed slots.
                PlotJobs.applyClearOptions(job, clearOpts);
                PlotJobs.enqueue(this, job);
            }
        }
    }

    /**
     * Rebuilds the owner map from scratch. Entries that are unclaimed or have no owner are left
     * out, and when a player appears twice the later iteration wins.
     */
    private void rebuildPlayerOwnershipIndex() {
        playerOwnedIndex.clear();
        for (Map.Entry<Integer, PlotEntry> e : plots.entrySet()) {
            if (e.getValue().claimed && e.getValue().owner != null) {
                playerOwnedIndex.put(e.getValue().owner, e.getKey());
            }
        }
    }

    /**
     * Increments without setDirty; the value is still written whenever the store is saved for
     * another reason.
     */
    public void tickClock() { tickClock++; }
    public int tickClockValue() { return tickClock; }

    public String layoutVersion() { return layoutVersion; }
    /**
     * Setting the version marks the store dirty so it is persisted.
     */
    public void setLayoutVersion(String v) { layoutVersion = v; setDirty(); }
    public boolean layoutMigrationQueued() { return layoutMigrationQueued; }
    public void setLayoutMigrationQueued(boolean v) { layoutMigrationQueued = v; setDirty(); }

    /**
     * Always returns an entry, creating and storing an unclaimed one for a new index;
     * plotIfPresent returns null instead.
     */
    public PlotEntry plot(int index) { return plots.computeIfAbsent(index, i -> new PlotEntry()); }
    public PlotEntry plotIfPresent(int index) { return plots.get(index); }
    /**
     * Resets the slot to unclaimed while keeping the entry in the map; the home coordinates are
     * left as they were, but hasCustomHome turns false. An unknown index changes nothing except
     * marking the store dirty.
     */
    public void clearOwnership(int index) {
        PlotEntry e = plots.get(index);
        // The owner is removed from the reverse index first, while e.owner still names them.
        if (e != null && e.claimed && e.owner != null) playerOwnedIndex.remove(e.owner);
        if (e != null) {
            e.claimed = false;
            e.owner = null;
            e.ownerName = "";
            e.floorKey = "";
            e.initialized = false;
            e.busy = false;
            e.hasSavedLayout = false;
            e.savedLayout = new CompoundTag();
            e.hasCustomHome = false;
            e.regenPrefersSavedLayout = false;
        }
        setDirty();
    }

    /**
     * Resets every per-claim field as for a fresh plot, so any saved layout or custom home of a
     * previous owner is discarded.
     */
    public void claim(int index, UUID owner, String ownerName, String floorKey) {
        PlotEntry e = plot(index);
        // The old owner is removed only when it is a different player; re-claiming by the same
        // owner keeps their index entry, which is overwritten below anyway.
        if (e.claimed && e.owner != null && !e.owner.equals(owner)) playerOwnedIndex.remove(e.owner);
        e.claimed = true;
        e.owner = owner;
        e.ownerName = ownerName;
        // The floor key is normalized on the way in, just as floorPreference does.
        e.floorKey = PlotFloorPalette.normalizeKey(floorKey);
        e.initialized = false;
        e.busy = false;
        e.hasSavedLayout = false;
        e.savedLayout = new CompoundTag();
        e.hasCustomHome = false;
        e.regenPrefersSavedLayout = false;
        // The owner now maps to this index, replacing any earlier mapping for them.
        playerOwnedIndex.put(owner, index);
        setDirty();
    }

    /**
     * Returns -1 when the player owns no plot.
     */
    public int ownedIndex(UUID player) { return playerOwnedIndex.getOrDefault(player, -1); }

    /**
     * Creates an empty selection on first use without marking the store dirty; callers edit the
     * returned object in place.
     */
    public PlotSelection selection(UUID player) { return selections.computeIfAbsent(player, p -> new PlotSelection()); }
    public void clearSelection(UUID player) { selections.remove(player); setDirty(); }

    public PlotJob activeJob() { return activeJob; }
    public void setActiveJob(PlotJob job) { activeJob = job; setDirty(); }
    /**
     * Returns the live deque; jobs added or removed through it are saved with the store.
     */
    public Deque<PlotJob> queue() { return queue; }

    /**
     * Players without a stored preference get "white_concrete", and the value passes through
     * normalizeKey either way.
     */
    public String floorPreference(UUID player) {
        return PlotFloorPalette.normalizeKey(floorPreference.getOrDefault(player, "white_concrete"));
    }
    public void setFloorPreference(UUID player, String key) {
        floorPreference.put(player, PlotFloorPalette.normalizeKey(key));
        setDirty();
    }

    public boolean awaitingTeleport(UUID player) { return Boolean.TRUE.equals(awaitingTeleport.get(player)); }
    /**
     * Clearing drops both the flag and the notice counter. Setting it stores true and restarts the
     * counter at 0.
     */
    public void setAwaitingTeleport(UUID player, boolean value) {
        if (!value) { awaitingTeleport.remove(player); teleportNoticeTick.remove(player); }
        else { awaitingTeleport.put(player, true); teleportNoticeTick.put(player, 0); }
        setDirty();
    }

    /**
     * Increments from 0 when no counter exists, so the first call returns 1, the next 2, and so
     * on.
     */
    public int bumpTeleportNotice(UUID player) {
        int v = teleportNoticeTick.getOrDefault(player, 0) + 1;
        teleportNoticeTick.put(player, v);
        setDirty();
        return v;
    }
    public void resetTeleportNotice(UUID player) { teleportNoticeTick.put(player, 0); setDirty(); }

    /**
     * An empty stored tag counts as no snapshot. The copy returned lets callers modify it without
     * changing the store.
     */
    public Optional<CompoundTag> getBuildInventorySnapshot(UUID player) {
        CompoundTag tag = buildInventorySnapshots.get(player);
        return tag != null && !tag.isEmpty() ? Optional.of(tag.copy()) : Optional.empty();
    }

    /**
     * Null or empty input removes any existing snapshot instead of storing an empty tag.
     */
    public void putBuildInventorySnapshot(UUID player, CompoundTag snapshot) {
        if (snapshot == null || snapshot.isEmpty()) {
            buildInventorySnapshots.remove(player);
        } else {
            buildInventorySnapshots.put(player, snapshot.copy());
        }
        setDirty();
    }

    /**
     * The store is marked dirty only when a snapshot was actually removed.
     */
    public void clearBuildInventorySnapshot(UUID player) {
        if (buildInventorySnapshots.remove(player) != null) {
            setDirty();
        }
    }

    /** Removes the player's stash from the store and returns it; null when there is none. */
    public CompoundTag takeBuildInventorySnapshot(UUID player) {
        // Unlike getBuildInventorySnapshot, this returns the stored tag itself, which the store no
        // longer holds.
        CompoundTag tag = buildInventorySnapshots.remove(player);
        if (tag == null) {
            return null;
        }
        setDirty();
        // An empty stored tag is still removed and marked dirty, but the caller gets null.
        return tag.isEmpty() ? null : tag;
    }

    /**
     * Mutable per-slot record with public fields, edited directly by callers. Edits made this way
     * are persisted only when something else marks the store dirty.
     */
    public static final class PlotEntry {
        public boolean claimed;
        public UUID owner;
        public String ownerName = "";
        public String floorKey = "white_concrete";
        public boolean initialized;
        public boolean busy;
        public boolean hasSavedLayout;
        public CompoundTag savedLayout = new CompoundTag();
        public boolean hasCustomHome;
        /**
         * Custom home position, used together with hasCustomHome; clearOwnership and claim reset
         * the flag but not these coordinates.
         */
        public int homeX, homeY, homeZ;
        /** Whether regeneration should prefer {@link #savedLayout}. */
        public boolean regenPrefersSavedLayout;

        /**
         * Fields missing from the tag read as false, 0 or empty. The owner stays null unless the
         * tag holds a UUID.
         */
        public static PlotEntry read(CompoundTag tag) {
            PlotEntry e = new PlotEntry();
            e.claimed = tag.getBoolean("claimed");
            if (tag.hasUUID("owner")) e.owner = tag.getUUID("owner");
            e.ownerName = tag.getString("owner_name");
            e.floorKey = tag.getString("floor_key");
            // A blank floor key falls back to "white_concrete", matching the field default.
            if (e.floorKey.isEmpty()) e.floorKey = "white_concrete";
            e.initialized = tag.getBoolean("initialized");
            e.busy = tag.getBoolean("busy");
            e.hasSavedLayout = tag.getBoolean("has_saved_layout");
            // The saved layout is copied so the entry does not share the tag being loaded.
            if (tag.contains("saved_layout", Tag.TAG_COMPOUND)) e.savedLayout = tag.getCompound("saved_layout").copy();
            e.hasCustomHome = tag.getBoolean("has_custom_home");
            e.homeX = tag.getInt("home_x"); e.homeY = tag.getInt("home_y"); e.homeZ = tag.getInt("home_z");
            e.regenPrefersSavedLayout = tag.getBoolean("regen_prefers_saved_layout");
            return e;
        }

        /**
         * Null strings and layouts are written as defaults, so read always finds every key except
         * owner.
         */
        public void write(CompoundTag tag) {
            tag.putBoolean("claimed", claimed);
            if (owner != null) tag.putUUID("owner", owner);
            tag.putString("owner_name", ownerName == null ? "" : ownerName);
            tag.putString("floor_key", floorKey == null ? "white_concrete" : floorKey);
            tag.putBoolean("initialized", initialized);
            tag.putBoolean("busy", busy);
            tag.putBoolean("has_saved_layout", hasSavedLayout);
            // A copy is written so later edits to the live layout do not change the saved tag.
            tag.put("saved_layout", savedLayout == null ? new CompoundTag() : savedLayout.copy());
            tag.putBoolean("has_custom_home", hasCustomHome);
            tag.putInt("home_x", homeX); tag.putInt("home_y", homeY); tag.putInt("home_z", homeZ);
            tag.putBoolean("regen_prefers_saved_layout", regenPrefersSavedLayout);
        }
    }

    /**
     * Two corner points, a and b, each with a flag that records whether it has been set.
     */
    public static final class PlotSelection {
        public boolean aSet, bSet;
        public int ax, ay, az, bx, by, bz;

        public static PlotSelection read(CompoundTag tag) {
            PlotSelection s = new PlotSelection();
            s.aSet = tag.getBoolean("a_set"); s.bSet = tag.getBoolean("b_set");
            s.ax = tag.getInt("ax"); s.ay = tag.getInt("ay"); s.az = tag.getInt("az");
            s.bx = tag.getInt("bx"); s.by = tag.getInt("by"); s.bz = tag.getInt("bz");
            return s;
        }

        public void write(CompoundTag tag) {
            tag.putBoolean("a_set", aSet); tag.putBoolean("b_set", bSet);
            tag.putInt("ax", ax); tag.putInt("ay", ay); tag.putInt("az", az);
            tag.putInt("bx", bx); tag.putInt("by", by); tag.putInt("bz", bz);
        }

        /**
         * A selection is usable only once both corners have been set.
         */
        public boolean isComplete() { return aSet && bSet; }
    }
}
