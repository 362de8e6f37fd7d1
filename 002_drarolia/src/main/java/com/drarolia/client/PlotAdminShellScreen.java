/*
 * Client-side plot admin screen: it shows a server snapshot of the plot grid, lets the player edit
 * drafts for columns, rows, chunk size and gap, and lets them select a plot or a gap cell. Admin
 * actions go back to the server as custom payload packets. applyIncomingSnapshot swaps in each new
 * snapshot and rebuilds the widgets only when the grid's shape changes, while tick asks the server
 * for a fresh snapshot every few ticks. Grid and stride changes run a two-phase confirm flow:
 * affected unclaimed cells first, then claimed ones, each shown in popups from the modal factory,
 * before one final apply packet. Static fields keep the last chosen plot across screen instances
 * and count incoming admin opens to ignore after a teleport.
 */
package com.drarolia.client;

import com.drarolia.client.compose.PlotAdminModalFactory;
import com.drarolia.client.compose.PlotAdminViewFactory;
import com.drarolia.client.gui.admin.MapSelection;
import com.drarolia.client.gui.admin.PlotAdminGridHost;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminActionPayload;
import com.drarolia.network.PlotAdminCell;
import com.drarolia.network.PlotAdminSnapshot;
import com.dtmpro621.moderngui.framework.api.ModernScreenContext;
import com.dtmpro621.moderngui.framework.api.ModernScreenHost;
import com.dtmpro621.moderngui.framework.chrome.ScreenChromeOptions;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.theme.Density;
import com.dtmpro621.moderngui.framework.widget.EditBoxNode;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Implements PlotAdminGridHost so the grid view can read the snapshot, selection and preview size,
 * and can report selection changes back to this screen.
 */
public class PlotAdminShellScreen extends ModernScreenHost implements PlotAdminGridHost {

    /** Kom ihåg senast valda plot så markeringen följer med mellan öppningar. */
    private static int rememberedSelection = -1;
    /** Antal inkommande admin-öppningar som ska ignoreras efter en teleport. */
    private static int suppressIncomingOpen;

    /** Auto-uppdatera adminfönstret var N tick (~5 tick ≈ 4 ggr/s). */
    private static final int AUTO_REFRESH_TICKS = 5;


    /**
     * Set in the constructor and replaced by every incoming snapshot. Draft parsing falls back to
     * its values when field text is not a number.
     */
    private PlotAdminSnapshot snapshot;
    /**
     * Never null: selectMap and selectPlotIndex turn null or a negative index into
     * MapSelection.none().
     */
    private MapSelection mapSelection = MapSelection.none();

    /**
     * Raw field text, kept as strings so that half-typed or invalid input survives until apply
     * time, where parseBoxString replaces it with the snapshot value.
     */
    private String colsDraft;
    private String rowsDraft;
    private String chunkDraft;
    private String gapDraft;

    /**
     * Assigned on each compose and null before the first one, so every reader checks for null
     * first.
     */
    private EditBoxNode colsField;
    private EditBoxNode rowsField;
    private EditBoxNode chunkField;
    private EditBoxNode gapField;

    private final PlotAdminModalFactory modals = new PlotAdminModalFactory(this);

    /**
     * Counts ticks toward the next REFRESH request. It is reset on each request attempt and after
     * a teleport.
     */
    private int autoRefreshClock;

    private boolean strideFlowActive;

    /**
     * IDLE means no confirm flow is running. A flow always moves from UNCLAIMED to CLAIMED,
     * skipping a phase whose queue starts empty.
     */
    public enum StrideConfirmPhase { IDLE, UNCLAIMED, CLAIMED }

    public enum GridConfirmPhase { IDLE, UNCLAIMED, CLAIMED }
    private StrideConfirmPhase strideConfirmPhase = StrideConfirmPhase.IDLE;
    /**
     * The head of each queue is the cell the current confirm popup asks about. The queues are null
     * while no flow is running.
     */
    private ArrayList<PlotAdminCell> strideUnclaimedQueue;
    private ArrayList<PlotAdminCell> strideClaimedQueue;
    private int stridePendingChunk;
    private int stridePendingGap;
    /**
     * Recorded when the flow starts, so the final mask still reports which kinds of cells were
     * affected after the queues have been emptied.
     */
    private boolean strideFlowHadUnclaimed;
    private boolean strideFlowHadClaimed;

    private boolean gridFlowActive;
    private GridConfirmPhase gridConfirmPhase = GridConfirmPhase.IDLE;
    private ArrayList<PlotAdminCell> gridUnclaimedQueue;
    private ArrayList<PlotAdminCell> gridClaimedQueue;
    /**
     * Target grid size, clamped to 1..256, that is sent once the confirm flow finishes.
     */
    private int gridPendingW;
    private int gridPendingH;
    private boolean gridHadUnclaimedOrphans;
    private boolean gridHadClaimedOrphans;

    /** Styr showJobProgressPercent(). */
    private boolean showJobProgressUi = true;

    /**
     * Packed by packClearOpts into bit 1 (air) and bit 2 (gap), then sent as the options argument
     * of most actions.
     */
    private boolean clearOptsIncludeAir;
    private boolean clearOptsIncludeGap;

    /**
     * Set when an incoming snapshot forces a rebuild, and used up on the next tick once compose
     * has created the new edit boxes.
     */
    private DraftFocusSlot pendingDraftFocusRestore = DraftFocusSlot.NONE;

    private enum DraftFocusSlot { NONE, COLS, ROWS, CHUNK, GAP }

    /**
     * Drafts start as the snapshot's own values, so applyIncomingSnapshot sees them as unedited
     * until the player types.
     */
    public PlotAdminShellScreen(PlotAdminSnapshot snapshot) {
        super(Component.translatable("build_dim.admin.title"));
        setDensity(Density.COMFORTABLE);
        setShellOptions(ScreenChromeOptions.defaults()
                .showSettingsButton(false)
                .showThemeSelector(true)
                .showSizeSelector(true)
                .showClose(false));
        setPreferencesFamilyKey("build_dim_admin");
        this.snapshot = snapshot;
        this.colsDraft = String.valueOf(snapshot.plotsWide());
        this.rowsDraft = String.valueOf(snapshot.plotsHigh());
        this.chunkDraft = String.valueOf(snapshot.plotChunkSize());
        this.gapDraft = String.valueOf(snapshot.gapChunks());
        int n = snapshot.cells().size();
        // The remembered plot is restored only if it is still inside the cell list. For example, a
        // remembered 7 with 5 cells leaves the selection at none.
        if (n > 0 && rememberedSelection >= 0 && rememberedSelection < n) {
            this.mapSelection = new MapSelection.Plot(rememberedSelection);
        }
    }

    /**
     * Tillämpa ny snapshot från servern utan att ersätta hela skärmen.
     * Fälttexter uppdateras endast om användaren inte hunnit redigera dem.
     */
    public void applyIncomingSnapshot(PlotAdminSnapshot newSnap) {
        // Pulls the latest typed text first, so the "unedited" checks below compare what is in the
        // fields right now.
        syncFieldDraftsFromWidgets();
        PlotAdminSnapshot old = this.snapshot;

        // Only a change in dimensions, stride or cell count needs new widgets. Changes in claim
        // state or ownership just redraw with the existing ones.
        boolean layoutMustRebuild = newSnap.plotsWide() != old.plotsWide()
                || newSnap.plotsHigh() != old.plotsHigh()
                || newSnap.plotChunkSize() != old.plotChunkSize()
                || newSnap.gapChunks() != old.gapChunks()
                || newSnap.cells().size() != old.cells().size();

        this.snapshot = newSnap;

        // Synka entry-fält endast om användaren inte ändrat dem
        if (colsDraft.trim().equals(String.valueOf(old.plotsWide()))) colsDraft = String.valueOf(newSnap.plotsWide());
        if (rowsDraft.trim().equals(String.valueOf(old.plotsHigh()))) rowsDraft = String.valueOf(newSnap.plotsHigh());
        if (chunkDraft.trim().equals(String.valueOf(old.plotChunkSize()))) chunkDraft = String.valueOf(newSnap.plotChunkSize());
        if (gapDraft.trim().equals(String.valueOf(old.gapChunks()))) gapDraft = String.valueOf(newSnap.gapChunks());

        int n = newSnap.cells().size();
        // Gap selections are valid only while the gap width is above zero and their coordinates
        // fit the new grid.
        int gw = newSnap.gapChunks();
        if (mapSelection instanceof MapSelection.Plot p) {
            if (p.index() < 0 || p.index() >= n) mapSelection = MapSelection.none();
        } else if (mapSelection instanceof MapSelection.VerticalGap v) {
            // A vertical gap lies between two columns, so betweenCol must be in 0..plotsWide-2.
            // With 3 plots wide, only 0 and 1 are kept.
            if (gw <= 0 || v.betweenCol() < 0 || v.betweenCol() >= newSnap.plotsWide() - 1 || v.row() < 0 || v.row() >= newSnap.plotsHigh()) {
                mapSelection = MapSelection.none();
            }
        } else if (mapSelection instanceof MapSelection.HorizontalGap h) {
            if (gw <= 0 || h.col() < 0 || h.col() >= newSnap.plotsWide() || h.betweenRow() < 0 || h.betweenRow() >= newSnap.plotsHigh() - 1) {
                mapSelection = MapSelection.none();
            }
        } else if (mapSelection instanceof MapSelection.GapIntersection x) {
            if (gw <= 0 || x.betweenCol() < 0 || x.betweenCol() >= newSnap.plotsWide() - 1 || x.betweenRow() < 0 || x.betweenRow() >= newSnap.plotsHigh() - 1) {
                mapSelection = MapSelection.none();
            }
        }

        if (layoutMustRebuild) {
            // Focus must be captured before markStructureDirty, because the rebuild replaces the
            // edit boxes and their focus state is lost with them.
            pendingDraftFocusRestore = captureDraftFocusSlot();
            markStructureDirty();
        }
    }

    @Override
    public void removed() {
        // Kom ihåg senast valda plot (egen gap/korsning → ingen markering).
        rememberedSelection = mapSelection.plotIndexOrMinusOne();
        super.removed();
    }

    @Override
    public void tick() {
        // Copies field text into the drafts every tick, so a structure rebuild or an apply always
        // sees what the player typed.
        syncFieldDraftsFromWidgets();
        super.tick();
        // Ett aktivt stride/grid-flöde utan öppen confirm-popup är föräldralöst → avbryt det.
        if (strideFlowActive && strideConfirmPhase != StrideConfirmPhase.IDLE && !overlay().hasModal()) {
            cancelStrideFlow();
        }
        if (gridFlowActive && gridConfirmPhase != GridConfirmPhase.IDLE && !overlay().hasModal()) {
            cancelGridFlow();
        }
        // Rebuild rivs ner fokusfältet → fokusera om (efter syncFieldDraftsFromWidgets så draften behålls).
        if (pendingDraftFocusRestore != DraftFocusSlot.NONE) {
            DraftFocusSlot slot = pendingDraftFocusRestore;
            pendingDraftFocusRestore = DraftFocusSlot.NONE;
            restoreDraftFocus(slot);
        }
        // Be servern om ny snapshot var AUTO_REFRESH_TICKS tick;
        // hoppa över medan spelaren redigerar ett fält.
        autoRefreshClock++;
        // While a draft field is focused the request is skipped, but the clock still resets, so
        // the next attempt waits another full interval.
        if (autoRefreshClock >= AUTO_REFRESH_TICKS) {
            autoRefreshClock = 0;
            if (Minecraft.getInstance().getConnection() != null && !anyStrideGridDraftFieldFocused()) {
                sendAdmin(PlotAdminAction.REFRESH, 0, 0, 0, 0);
            }
        }
    }

    /** Är spelaren mitt i att skriva i ett stride/grid-fält? Då ska auto-refresh vila. */
    private boolean anyStrideGridDraftFieldFocused() {
        if (colsField != null && colsField.editBox().isFocused()) return true;
        if (rowsField != null && rowsField.editBox().isFocused()) return true;
        if (chunkField != null && chunkField.editBox().isFocused()) return true;
        return gapField != null && gapField.editBox().isFocused();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // With a modal open, ESC closes only the topmost popup, and returning true keeps the base
        // handler from closing the whole screen. Both flows are cancelled first so their phases do
        // not outlive their popups.
        if (key == GLFW.GLFW_KEY_ESCAPE && overlay().hasModal()) {
            // ESC med modal: stäng modal (inte hela skärmen)
            if (strideFlowActive) cancelStrideFlow();
            if (gridFlowActive) cancelGridFlow();
            overlay().pop();
            markStructureDirty();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Checks the fields in a fixed order and returns the first focused one, or NONE if none is
     * focused.
     */
    private DraftFocusSlot captureDraftFocusSlot() {
        if (colsField != null && colsField.editBox().isFocused()) return DraftFocusSlot.COLS;
        if (rowsField != null && rowsField.editBox().isFocused()) return DraftFocusSlot.ROWS;
        if (chunkField != null && chunkField.editBox().isFocused()) return DraftFocusSlot.CHUNK;
        if (gapField != null && gapField.editBox().isFocused()) return DraftFocusSlot.GAP;
        return DraftFocusSlot.NONE;
    }

    /**
     * Called after compose has reassigned the field references, so focus lands on the new widget
     * for the same slot.
     */
    private void restoreDraftFocus(DraftFocusSlot slot) {
        EditBoxNode target = switch (slot) {
            case NONE -> null;
            case COLS -> colsField;
            case ROWS -> rowsField;
            case CHUNK -> chunkField;
            case GAP -> gapField;
        };
        if (target != null && target.editBox() != null) {
            target.editBox().setFocused(true);
        }
    }

    /**
     * Removes every stacked popup at once, unlike ESC, which pops only the top one.
     */
    public void closeAllModals() {
        overlays().clear();
    }

    // ─── Getters/setters ────────────────────────────────────────────────────

    public String colsDraft() { return colsDraft; }
    public String rowsDraft() { return rowsDraft; }
    public String chunkDraft() { return chunkDraft; }
    public String gapDraft() { return gapDraft; }

    /**
     * Only marks the layout dirty, so the widgets and their focus survive the toggle.
     */
    public void setShowJobProgressUi(boolean v) {
        showJobProgressUi = v;
        markLayoutDirty();
    }

    public void setClearOptsIncludeAir(boolean v) { clearOptsIncludeAir = v; }
    public void setClearOptsIncludeGap(boolean v) { clearOptsIncludeGap = v; }
    public boolean clearOptsIncludeAir() { return clearOptsIncludeAir; }
    public boolean clearOptsIncludeGap() { return clearOptsIncludeGap; }

    public boolean isGridFlowActive() { return gridFlowActive; }
    public GridConfirmPhase gridConfirmPhase() { return gridConfirmPhase; }
    public boolean isGridUnclaimedQueueEmpty() { return gridUnclaimedQueue == null || gridUnclaimedQueue.isEmpty(); }
    public boolean isGridClaimedQueueEmpty() { return gridClaimedQueue == null || gridClaimedQueue.isEmpty(); }
    /**
     * Reads the head of the current phase's queue. Any phase other than UNCLAIMED reads the
     * claimed queue, and get(0) needs that queue to be non-null and non-empty.
     */
    public PlotAdminCell peekGridConfirmCell() {
        return gridConfirmPhase == GridConfirmPhase.UNCLAIMED ? gridUnclaimedQueue.get(0) : gridClaimedQueue.get(0);
    }

    public boolean isStrideFlowActive() { return strideFlowActive; }
    public StrideConfirmPhase strideConfirmPhase() { return strideConfirmPhase; }
    public boolean isStrideUnclaimedQueueEmpty() { return strideUnclaimedQueue == null || strideUnclaimedQueue.isEmpty(); }
    public boolean isStrideClaimedQueueEmpty() { return strideClaimedQueue == null || strideClaimedQueue.isEmpty(); }
    /**
     * Same rule as the grid peek: the current phase's queue must hold at least one cell.
     */
    public PlotAdminCell peekStrideConfirmCell() {
        return strideConfirmPhase == StrideConfirmPhase.UNCLAIMED ? strideUnclaimedQueue.get(0) : strideClaimedQueue.get(0);
    }

    /**
     * Air gives 1 and gap gives 2, so with both enabled the value is 3 and with neither it is 0.
     */
    public int encodeClearOpts() { return packClearOpts(clearOptsIncludeAir, clearOptsIncludeGap); }
    /**
     * Only a layout pass is needed, because selection changes neither the widget set nor the
     * drafts.
     */
    @Override
    public void onMapSelectionChanged() { markLayoutDirty(); }

    // ─── compose ─────────────────────────────────────────────────────────────

    @Override
    protected GuiComponent compose(ModernScreenContext ctx) {
        // Each compose builds fresh widgets, and the four edit boxes it returns replace the old
        // references used for syncing and focus.
        PlotAdminViewFactory.DraftFields fields = new PlotAdminViewFactory(this).build(ctx, this);
        this.colsField = fields.colsField();
        this.rowsField = fields.rowsField();
        this.chunkField = fields.chunkField();
        this.gapField = fields.gapField();
        return fields.root();
    }

    // ─── PlotAdminGridHost interface ─────────────────────────────────────────

    @Override public PlotAdminSnapshot snapshot() { return snapshot; }
    @Override public int selectedPlotIndex() { return mapSelection.plotIndexOrMinusOne(); }
    @Override
    public void selectPlotIndex(int index) {
        // Negative indices clear the selection, and the raw index is remembered, so the
        // constructor's range check drops it later.
        mapSelection = index >= 0 ? new MapSelection.Plot(index) : MapSelection.none();
        rememberedSelection = index; // kom ihåg mellan öppningar
    }
    @Override public MapSelection mapSelection() { return mapSelection; }
    @Override
    public void selectMap(MapSelection selection) {
        // Null is treated as no selection, and a gap selection is remembered as -1 because
        // plotIndexOrMinusOne returns that for non-plots.
        mapSelection = selection != null ? selection : MapSelection.none();
        rememberedSelection = mapSelection.plotIndexOrMinusOne();
    }

    @Override
    public int previewPlotsWide() { return Mth.clamp(parseBoxString(colsDraft, snapshot.plotsWide()), 1, 256); }
    @Override
    public int previewPlotsHigh() { return Mth.clamp(parseBoxString(rowsDraft, snapshot.plotsHigh()), 1, 256); }
    public boolean showJobProgressUi() { return showJobProgressUi; }
    /**
     * Backed by the same flag as showJobProgressUi, and setShowJobProgressUi changes both at once.
     */
    @Override public boolean showJobProgressPercent() { return showJobProgressUi; }

    // ─── Draft sync ──────────────────────────────────────────────────────────

    private void syncFieldDraftsFromWidgets() {
        if (colsField != null) colsDraft = colsField.editBox().getValue();
        if (rowsField != null) rowsDraft = rowsField.editBox().getValue();
        if (chunkField != null) chunkDraft = chunkField.editBox().getValue();
        if (gapField != null) gapDraft = gapField.editBox().getValue();
    }

    // ─── Orphan helpers ──────────────────────────────────────────────────────

    private static ArrayList<PlotAdminCell> orphansOutsideNewGrid(PlotAdminSnapshot snap, int newW, int newH) {
        int oldW = snap.plotsWide();
        ArrayList<PlotAdminCell> out = new ArrayList<>();
        for (PlotAdminCell cell : snap.cells()) {
            int idx = cell.index();
            int row = idx / oldW;
            int col = idx % oldW;
            if (row >= newH || col >= newW) {
                out.add(cell);
            }
        }
        // Sorting by index makes the confirm popups walk the orphans in row-by-row order.
        out.sort(Comparator.comparingInt(PlotAdminCell::index));
        return out;
    }

    private static void splitOrphansUnclaimedClaimed(ArrayList<PlotAdminCell> orphans,
                                                     ArrayList<PlotAdminCell> unclaimedOut,
                                                     ArrayList<PlotAdminCell> claimedOut) {
        // Keeps the sorted order within each output list.
        for (PlotAdminCell cell : orphans) {
            if (cell.claimed()) claimedOut.add(cell);
            else unclaimedOut.add(cell);
        }
    }

    // ─── Grid flow ───────────────────────────────────────────────────────────

    public void beginApplyGrid() {
        // Drafts are clamped to 1..256. If neither dimension changes nothing is sent, and if no
        // cell falls outside the new grid the apply goes out at once with mask 0.
        syncFieldDraftsFromWidgets();
        int w = Mth.clamp(parseBoxString(colsDraft, snapshot.plotsWide()), 1, 256);
        int h = Mth.clamp(parseBoxString(rowsDraft, snapshot.plotsHigh()), 1, 256);
        if (w == snapshot.plotsWide() && h == snapshot.plotsHigh()) return;
        ArrayList<PlotAdminCell> orphans = orphansOutsideNewGrid(snapshot, w, h);
        if (orphans.isEmpty()) {
            sendAdmin(PlotAdminAction.APPLY_GRID, w, h, 0, encodeClearOpts());
            return;
        }
        ArrayList<PlotAdminCell> unclaimed = new ArrayList<>();
        ArrayList<PlotAdminCell> claimed = new ArrayList<>();
        splitOrphansUnclaimedClaimed(orphans, unclaimed, claimed);
        gridFlowActive = true;
        gridPendingW = w;
        gridPendingH = h;
        // Captured now, because the yes-steps empty the queues before finishGridApplySend builds
        // its mask.
        gridHadUnclaimedOrphans = !unclaimed.isEmpty();
        gridHadClaimedOrphans = !claimed.isEmpty();
        gridUnclaimedQueue = unclaimed;
        gridClaimedQueue = claimed;
        // The unclaimed phase runs first whenever it has cells; otherwise the flow starts directly
        // at claimed.
        if (!unclaimed.isEmpty()) {
            gridConfirmPhase = GridConfirmPhase.UNCLAIMED;
        } else {
            gridConfirmPhase = GridConfirmPhase.CLAIMED;
        }
        pushGridConfirmPopup();
    }

    /**
     * Resets the phase and drops the queues but leaves the popups open. Pending size and flags
     * stay as they are until the next beginApplyGrid overwrites them.
     */
    public void cancelGridFlow() {
        gridFlowActive = false;
        gridConfirmPhase = GridConfirmPhase.IDLE;
        gridUnclaimedQueue = null;
        gridClaimedQueue = null;
    }

    /**
     * Cancel for use from a popup: it also closes every modal and rebuilds the screen.
     */
    public void abortGridFlowFromModal() {
        cancelGridFlow();
        closeAllModals();
        markStructureDirty();
    }

    /**
     * Bit 1 marks unclaimed orphans and bit 2 marks claimed ones. With both present the third
     * argument is 3, followed by the clear options.
     */
    public void finishGridApplySend() {
        int mask = 0;
        if (gridHadUnclaimedOrphans) mask |= 1;
        if (gridHadClaimedOrphans) mask |= 2;
        sendAdmin(PlotAdminAction.APPLY_GRID, gridPendingW, gridPendingH, mask, encodeClearOpts());
        cancelGridFlow();
        closeAllModals();
        markStructureDirty();
    }

    /**
     * With no claimed cells left the grid is sent right away; otherwise the same flow continues in
     * the claimed phase.
     */
    public void advanceGridPhaseAfterUnclaimed() {
        closeAllModals();
        if (gridClaimedQueue == null || gridClaimedQueue.isEmpty()) {
            finishGridApplySend();
        } else {
            gridConfirmPhase = GridConfirmPhase.CLAIMED;
            pushGridConfirmPopup();
        }
    }

    private void pushGridConfirmPopup() {
        modals.pushGridConfirmPopup();
    }

    /**
     * Drops the current head and shows a popup for the next cell. This method never changes phase
     * or sends, even when the queue runs out.
     */
    public void gridYesOneStep() {
        if (gridConfirmPhase == GridConfirmPhase.UNCLAIMED && gridUnclaimedQueue != null && !gridUnclaimedQueue.isEmpty()) {
            gridUnclaimedQueue.remove(0);
            pushGridConfirmPopup();
        } else if (gridConfirmPhase == GridConfirmPhase.CLAIMED && gridClaimedQueue != null && !gridClaimedQueue.isEmpty()) {
            gridClaimedQueue.remove(0);
            pushGridConfirmPopup();
        }
    }

    /**
     * Accepting everything in the unclaimed phase may still lead to claimed confirmations, while
     * in the claimed phase it sends immediately.
     */
    public void gridYesAllInCurrentPhase() {
        if (gridConfirmPhase == GridConfirmPhase.UNCLAIMED) {
            if (gridUnclaimedQueue != null) gridUnclaimedQueue.clear();
            advanceGridPhaseAfterUnclaimed();
        } else if (gridConfirmPhase == GridConfirmPhase.CLAIMED) {
            if (gridClaimedQueue != null) gridClaimedQueue.clear();
            finishGridApplySend();
        }
    }

    public void openRegenUnclaimedPopup() {
        modals.openRegenUnclaimedPopup();
    }

    // ─── Stride flow ─────────────────────────────────────────────────────────

    public void beginApplyStride() {
        syncFieldDraftsFromWidgets();
        // Chunk size is clamped to 1..32 and gap to 0..8. When both equal the snapshot nothing is
        // sent.
        int c = Mth.clamp(parseBoxString(chunkDraft, snapshot.plotChunkSize()), 1, 32);
        int g = Mth.clamp(parseBoxString(gapDraft, snapshot.gapChunks()), 0, 8);
        if (c == snapshot.plotChunkSize() && g == snapshot.gapChunks()) return;
        // Every existing cell is affected by a stride change, not only orphans. Stream.toList
        // returns an unmodifiable list, so it is copied into ArrayList to allow the remove and
        // clear calls below.
        ArrayList<PlotAdminCell> unclaimed = new ArrayList<>(snapshot.cells().stream().filter(cell -> !cell.claimed()).toList());
        ArrayList<PlotAdminCell> claimed = new ArrayList<>(snapshot.cells().stream().filter(PlotAdminCell::claimed).toList());
        strideFlowHadUnclaimed = !unclaimed.isEmpty();
        strideFlowHadClaimed = !claimed.isEmpty();
        // An empty cell list skips the confirm flow and sends at once with mask 0.
        if (!strideFlowHadUnclaimed && !strideFlowHadClaimed) {
            sendAdmin(PlotAdminAction.APPLY_STRIDE, c, g, 0, encodeClearOpts());
            return;
        }
        strideFlowActive = true;
        stridePendingChunk = c;
        stridePendingGap = g;
        strideUnclaimedQueue = unclaimed;
        strideClaimedQueue = claimed;
        if (!unclaimed.isEmpty()) {
            strideConfirmPhase = StrideConfirmPhase.UNCLAIMED;
        } else {
            strideConfirmPhase = StrideConfirmPhase.CLAIMED;
        }
        pushStrideConfirmPopup();
    }

    /**
     * Leaves any open popup and the pending chunk and gap values untouched; beginApplyStride
     * overwrites them next time.
     */
    public void cancelStrideFlow() {
        strideFlowActive = false;
        strideConfirmPhase = StrideConfirmPhase.IDLE;
        strideUnclaimedQueue = null;
        strideClaimedQueue = null;
    }

    public void abortStrideFlowFromModal() {
        cancelStrideFlow();
        closeAllModals();
        markStructureDirty();
    }

    /**
     * Bit 1 means unclaimed cells existed and bit 2 claimed ones, as recorded when the flow
     * started.
     */
    public void finishStrideApplySend() {
        int mask = 0;
        if (strideFlowHadUnclaimed) mask |= 1;
        if (strideFlowHadClaimed) mask |= 2;
        sendAdmin(PlotAdminAction.APPLY_STRIDE, stridePendingChunk, stridePendingGap, mask, encodeClearOpts());
        cancelStrideFlow();
        closeAllModals();
        markStructureDirty();
    }

    /**
     * Closes the unclaimed popups before sending or before showing the first claimed confirmation.
     */
    public void advanceStridePhaseAfterUnclaimed() {
        closeAllModals();
        if (strideClaimedQueue == null || strideClaimedQueue.isEmpty()) {
            finishStrideApplySend();
        } else {
            strideConfirmPhase = StrideConfirmPhase.CLAIMED;
            pushStrideConfirmPopup();
        }
    }

    private void pushStrideConfirmPopup() {
        modals.pushStrideConfirmPopup();
    }

    /**
     * Removes only the current head, and phase changes are left to the advance and finish methods.
     */
    public void strideYesOneStep() {
        if (strideConfirmPhase == StrideConfirmPhase.UNCLAIMED && strideUnclaimedQueue != null && !strideUnclaimedQueue.isEmpty()) {
            strideUnclaimedQueue.remove(0);
            pushStrideConfirmPopup();
        } else if (strideConfirmPhase == StrideConfirmPhase.CLAIMED && strideClaimedQueue != null && !strideClaimedQueue.isEmpty()) {
            strideClaimedQueue.remove(0);
            pushStrideConfirmPopup();
        }
    }

    /**
     * Mirrors gridYesAllInCurrentPhase for the stride queues.
     */
    public void strideYesAllInCurrentPhase() {
        if (strideConfirmPhase == StrideConfirmPhase.UNCLAIMED) {
            if (strideUnclaimedQueue != null) strideUnclaimedQueue.clear();
            advanceStridePhaseAfterUnclaimed();
        } else if (strideConfirmPhase == StrideConfirmPhase.CLAIMED) {
            if (strideClaimedQueue != null) strideClaimedQueue.clear();
            finishStrideApplySend();
        }
    }

    public void openHelpPopup() {
        modals.openHelpPopup();
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private static int parseBoxString(String raw, int fallback) {
        if (raw == null) return fallback;
        try { return Integer.parseInt(raw.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    public void sendSel(PlotAdminAction action) {
        if (mapSelection.isNone()) return;
        // Teleports never carry clear options, while every other action sends the current air and
        // gap bits.
        int opts = (action == PlotAdminAction.TELEPORT) ? 0 : encodeClearOpts();
        if (mapSelection instanceof MapSelection.Plot p) {
            // For a plot only these three actions are forwarded, with the plot index as the first
            // argument, and any other action is dropped.
            if (action == PlotAdminAction.CLEAR_OWNERSHIP || action == PlotAdminAction.FORCE_REGEN || action == PlotAdminAction.TELEPORT) {
                sendAdmin(action, p.index(), 0, 0, opts);
            }
        } else if (action == PlotAdminAction.CLEAR_OWNERSHIP) {
            // ogiltigt för gap
        } else if (mapSelection instanceof MapSelection.VerticalGap v) {
            // TELEPORT maps to GAP_TELEPORT and any other action to GAP_REGEN. The first argument
            // encodes the gap kind: 0 vertical, 1 horizontal, 2 intersection.
            sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN, 0, v.betweenCol(), v.row(), opts);
        } else if (mapSelection instanceof MapSelection.HorizontalGap h) {
            sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN, 1, h.col(), h.betweenRow(), opts);
        } else if (mapSelection instanceof MapSelection.GapIntersection x) {
            sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN, 2, x.betweenCol(), x.betweenRow(), opts);
        }
    }

    private static int packClearOpts(boolean includeAir, boolean includeGap) {
        int bits = 0;
        if (includeAir) bits |= 1;
        if (includeGap) bits |= 2;
        return bits;
    }

    /**
     * Without a connection nothing is sent and the screen stays open. The action travels as its
     * enum ordinal, so the order of PlotAdminAction constants is part of the packet format.
     */
    public void sendAdmin(PlotAdminAction action, int first, int second, int third, int options) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        mc.getConnection().send(new ServerboundCustomPayloadPacket(
                new PlotAdminActionPayload(action.ordinal(), first, second, third, options)));
        if (action == PlotAdminAction.TELEPORT || action == PlotAdminAction.GAP_TELEPORT) {
            closeAfterTeleport();
        }
    }

    /** Ignorera minst {@code count} kommande inkommande admin-öppningar. */
    public static void suppressIncomingOpens(int count) {
        // Taking the maximum means a smaller request never shortens suppression already pending:
        // pending 2 with a request of 4 becomes 4, while pending 5 stays 5.
        suppressIncomingOpen = Math.max(suppressIncomingOpen, count);
    }

    /** Returnerar true (och förbrukar) om en inkommande admin-öppning ska ignoreras. */
    public static boolean consumeSuppressIncomingOpen() {
        // Each ignored open uses up one count, until the counter reaches zero.
        if (suppressIncomingOpen <= 0) return false;
        suppressIncomingOpen--;
        return true;
    }

    /**
     * Lämna adminen efter teleport: avbryt pågående flöden, stäng alla modaler,
     * ignorera kommande admin-öppningar, nollställ auto-refresh och stäng skärmen.
     */
    private void closeAfterTeleport() {
        if (strideFlowActive) cancelStrideFlow();
        if (gridFlowActive) cancelGridFlow();
        closeAllModals();
        // After a teleport, the next four incoming admin opens will be swallowed by
        // consumeSuppressIncomingOpen.
        suppressIncomingOpens(4);
        autoRefreshClock = 0;
        // The minecraft field is checked, since the screen may not be attached when the teleport
        // is sent.
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open, so server replies and refreshes keep
        // arriving.
        return false;
    }
}
