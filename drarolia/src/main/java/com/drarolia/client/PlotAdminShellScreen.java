/*
 * Client-side admin screen that shows a server-sent plot grid snapshot and sends admin actions
 * back as custom payload packets. Every five ticks, while connected and no draft field is focused,
 * it sends a REFRESH request; each new snapshot passed to applyIncomingSnapshot replaces the old
 * one, re-syncs unedited drafts, drops selections that no longer fit and triggers either a full
 * recompose or a data redraw. Applying a new grid size or stride can start a confirmation flow:
 * affected cells are queued as unclaimed then claimed, each phase is confirmed through modals from
 * PlotAdminModalFactory, and only then is the apply packet sent with a mask saying which kinds
 * were affected. Sending a teleport closes the screen and suppresses the next four incoming opens.
 */
package com.drarolia.client;

import com.drarolia.client.compose.PlotAdminModalFactory;
import com.drarolia.client.compose.PlotAdminViewFactory;
import com.drarolia.client.gui.admin.MapSelection;
import com.drarolia.client.gui.admin.PlotAdminGridHost;
import com.drarolia.client.theme.PlotGuiTheme;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminActionPayload;
import com.drarolia.network.PlotAdminCell;
import com.drarolia.network.PlotAdminSnapshot;
import com.dtmpro621.moderngui.api.ModernScreen;
import com.dtmpro621.moderngui.core.DirtyMask;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.state.Observable;
import com.dtmpro621.moderngui.theme.DensityProfile;
import com.dtmpro621.moderngui.widget.TextFieldNode;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * ModernGui-native admin grid. Draft values and toggles are held in
 * {@link com.dtmpro621.moderngui.state.Observable}s; modals are built by {@link PlotAdminModalFactory}.
 * The remembered selection and the open-suppression counter are {@code static} fields so they
 * persist across reopens.
 */
public class PlotAdminShellScreen extends ModernScreen implements PlotAdminGridHost {
	/**
	 * Plot index restored by the constructor on the next open; -1 means nothing is remembered, and
	 * any value outside 0..cells-1 is ignored there.
	 */
	private static int rememberedSelection = -1;

	/** Static so it survives reopens that may construct a new instance. */
	private static int suppressIncomingOpen;

	/** Ticks between automatic refresh requests. */
	private static final int AUTO_REFRESH_TICKS = 5;

	/**
	 * Latest server snapshot, replaced only by applyIncomingSnapshot; drafts and selection checks
	 * compare against it.
	 */
	private PlotAdminSnapshot snapshot;
	private MapSelection mapSelection = MapSelection.none();

	/**
	 * Draft text fields. Values are committed to the packet only when an action button is pressed
	 * (APPLY_GRID / APPLY_STRIDE).
	 */
	private final Observable<String> colsDraft = new Observable<>("");
	private final Observable<String> rowsDraft = new Observable<>("");
	private final Observable<String> chunkDraft = new Observable<>("");
	private final Observable<String> gapDraft = new Observable<>("");
	private final Observable<Boolean> showJobProgressUi = new Observable<>(true);
	private final Observable<Boolean> clearOptsIncludeAir = new Observable<>(false);
	private final Observable<Boolean> clearOptsIncludeGap = new Observable<>(false);

	/** Live references to draft text fields for imperative focus management on rebuild. */
	private TextFieldNode colsField;
	private TextFieldNode rowsField;
	private TextFieldNode chunkField;
	private TextFieldNode gapField;

	/**
	 * Builds the confirm, regen and help modals against this screen as their host.
	 */
	private final PlotAdminModalFactory modals = new PlotAdminModalFactory(this);

	/**
	 * Counts ticks up to AUTO_REFRESH_TICKS, then resets; closeAfterTeleport also resets it.
	 */
	private int autoRefreshClock;

	/**
	 * Stride confirmation state, live from beginApplyStride until cancelStrideFlow; the pending
	 * values are what finishStrideApplySend sends, not the drafts at that later moment.
	 */
	private boolean strideFlowActive;
	private StrideConfirmPhase strideConfirmPhase = StrideConfirmPhase.IDLE;
	private java.util.ArrayList<PlotAdminCell> strideUnclaimedQueue;
	private java.util.ArrayList<PlotAdminCell> strideClaimedQueue;
	private int stridePendingChunk;
	private int stridePendingGap;
	/**
	 * Captured once at the start of the flow, so the sent mask reflects which kinds existed even
	 * after the queues have been emptied by confirmations.
	 */
	private boolean strideFlowHadUnclaimed;
	private boolean strideFlowHadClaimed;

	/**
	 * Grid confirmation state, the same shape as the stride state: queues drained head-first by
	 * the popups, and pending width and height fixed at flow start.
	 */
	private boolean gridFlowActive;
	private GridConfirmPhase gridConfirmPhase = GridConfirmPhase.IDLE;
	private java.util.ArrayList<PlotAdminCell> gridUnclaimedQueue;
	private java.util.ArrayList<PlotAdminCell> gridClaimedQueue;
	private int gridPendingW;
	private int gridPendingH;
	private boolean gridHadUnclaimedOrphans;
	private boolean gridHadClaimedOrphans;

	/** Which draft field held focus before a snapshot-triggered recompose. */
	private DraftFocusSlot pendingDraftFocusRestore = DraftFocusSlot.NONE;

	/**
	 * Remembers which draft field had focus by slot, since the field node references themselves
	 * are replaced when compose runs again.
	 */
	private enum DraftFocusSlot { NONE, COLS, ROWS, CHUNK, GAP }

	/**
	 * IDLE outside a flow; UNCLAIMED always comes before CLAIMED, and UNCLAIMED is skipped when no
	 * unclaimed cells are affected.
	 */
	public enum GridConfirmPhase {
		IDLE,
		UNCLAIMED,
		CLAIMED
	}

	public enum StrideConfirmPhase {
		IDLE,
		UNCLAIMED,
		CLAIMED
	}

	/**
	 * Seeds every draft from the snapshot so each field starts equal to the server value, which is
	 * what applyIncomingSnapshot later treats as "not edited".
	 */
	public PlotAdminShellScreen(PlotAdminSnapshot snapshot) {
		super(Component.translatable("build_dim.admin.title"));
		setTheme(PlotGuiTheme.resolveThemePreset().tokens());
		setDensity(DensityProfile.comfortable());
		this.snapshot = snapshot;
		colsDraft.set(String.valueOf(snapshot.plotsWide()));
		rowsDraft.set(String.valueOf(snapshot.plotsHigh()));
		chunkDraft.set(String.valueOf(snapshot.plotChunkSize()));
		gapDraft.set(String.valueOf(snapshot.gapChunks()));
		int n = snapshot.cells().size();
		// Only a plot selection is restored, and only if the remembered index still exists; for
		// example, a remembered index of 7 with 6 cells leaves nothing selected.
		if (n > 0 && rememberedSelection >= 0 && rememberedSelection < n) {
			this.mapSelection = new MapSelection.Plot(rememberedSelection);
		}
	}

	public void applyIncomingSnapshot(PlotAdminSnapshot newSnap) {
		PlotAdminSnapshot old = snapshot;
		// A structural rebuild is needed when dimensions, stride or the cell count change;
		// otherwise only the displayed data differs.
		boolean layoutMustRebuild = newSnap.plotsWide() != old.plotsWide()
				|| newSnap.plotsHigh() != old.plotsHigh()
				|| newSnap.plotChunkSize() != old.plotChunkSize()
				|| newSnap.gapChunks() != old.gapChunks()
				|| newSnap.cells().size() != old.cells().size();
		snapshot = newSnap;
		// Sync drafts only if the user has not manually edited them since the previous snapshot.
		if (colsDraft.get().trim().equals(String.valueOf(old.plotsWide()))) {
			colsDraft.set(String.valueOf(newSnap.plotsWide()));
		}
		if (rowsDraft.get().trim().equals(String.valueOf(old.plotsHigh()))) {
			rowsDraft.set(String.valueOf(newSnap.plotsHigh()));
		}
		if (chunkDraft.get().trim().equals(String.valueOf(old.plotChunkSize()))) {
			chunkDraft.set(String.valueOf(newSnap.plotChunkSize()));
		}
		if (gapDraft.get().trim().equals(String.valueOf(old.gapChunks()))) {
			gapDraft.set(String.valueOf(newSnap.gapChunks()));
		}
		int n = newSnap.cells().size();
		int gw = newSnap.gapChunks();
		// Each selection kind is checked against the new grid: a vertical gap needs betweenCol in
		// 0..plotsWide-2 and row in 0..plotsHigh-1, so with 4 columns betweenCol 3 is dropped.
		if (mapSelection instanceof MapSelection.Plot p) {
			if (p.index() < 0 || p.index() >= n) {
				mapSelection = MapSelection.none();
			}
		} else if (mapSelection instanceof MapSelection.VerticalGap vg) {
			// Any gap selection is also dropped when the new gap width is zero or less.
			if (gw <= 0 || vg.betweenCol() < 0 || vg.betweenCol() >= newSnap.plotsWide() - 1
					|| vg.row() < 0 || vg.row() >= newSnap.plotsHigh()) {
				mapSelection = MapSelection.none();
			}
		} else if (mapSelection instanceof MapSelection.HorizontalGap hg) {
			if (gw <= 0 || hg.col() < 0 || hg.col() >= newSnap.plotsWide()
					|| hg.betweenRow() < 0 || hg.betweenRow() >= newSnap.plotsHigh() - 1) {
				mapSelection = MapSelection.none();
			}
		} else if (mapSelection instanceof MapSelection.GapIntersection gi) {
			if (gw <= 0 || gi.betweenCol() < 0 || gi.betweenCol() >= newSnap.plotsWide() - 1
					|| gi.betweenRow() < 0 || gi.betweenRow() >= newSnap.plotsHigh() - 1) {
				mapSelection = MapSelection.none();
			}
		}
		// Focus is captured before marking structure dirty, because the recompose replaces the
		// field nodes; tick later refocuses the matching new node.
		if (layoutMustRebuild) {
			pendingDraftFocusRestore = captureDraftFocusSlot();
			markDirty(DirtyMask.STRUCTURE);
		} else {
			markDataChanged();
		}
	}

	@Override
	public void removed() {
		// Stores whatever plotIndexOrMinusOne reports for the current selection, so the next
		// instance can reselect it.
		rememberedSelection = mapSelection.plotIndexOrMinusOne();
		super.removed();
	}

	@Override
	public void tick() {
		super.tick();
		// A flow whose confirm modal is gone, closed by something other than its own handlers, is
		// reset here so it cannot resume against stale queues.
		if (strideFlowActive && strideConfirmPhase != StrideConfirmPhase.IDLE && !overlays().hasModal()) {
			cancelStrideFlow();
		}
		if (gridFlowActive && gridConfirmPhase != GridConfirmPhase.IDLE && !overlays().hasModal()) {
			cancelGridFlow();
		}
		// The slot is cleared before restoring, so the restore runs once per recompose.
		if (pendingDraftFocusRestore != DraftFocusSlot.NONE) {
			DraftFocusSlot slot = pendingDraftFocusRestore;
			pendingDraftFocusRestore = DraftFocusSlot.NONE;
			restoreDraftFocus(slot);
		}
		autoRefreshClock++;
		if (autoRefreshClock >= AUTO_REFRESH_TICKS) {
			autoRefreshClock = 0;
			// Skipped while offline or while a draft field is focused; the clock still resets, so
			// the next attempt comes five ticks later.
			if (Minecraft.getInstance().getConnection() != null && !anyStrideGridDraftFieldFocused()) {
				sendAdmin(PlotAdminAction.REFRESH, 0, 0, 0, 0);
			}
		}
	}

	/** Auto-refresh is paused while any draft text field is focused to avoid resetting user input. */
	private boolean anyStrideGridDraftFieldFocused() {
		// Checks the four field references from the latest compose; null means compose has not run
		// yet.
		if (colsField != null && colsField.hasFocus()) {
			return true;
		}
		if (rowsField != null && rowsField.hasFocus()) {
			return true;
		}
		if (chunkField != null && chunkField.hasFocus()) {
			return true;
		}
		return gapField != null && gapField.hasFocus();
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// Escape with a modal open cancels any active flow, dismisses the modal and rebuilds, and
		// returns true so the key goes no further; without a modal, Escape falls through to the
		// base screen.
		if (key == GLFW.GLFW_KEY_ESCAPE && overlays().hasModal()) {
			if (strideFlowActive) {
				cancelStrideFlow();
			}
			if (gridFlowActive) {
				cancelGridFlow();
			}
			dismissModal();
			markDirty(DirtyMask.STRUCTURE);
			return true;
		}
		return super.keyPressed(key, scanCode, modifiers);
	}

	/**
	 * Fields are checked in a fixed order, and the first focused one wins.
	 */
	private DraftFocusSlot captureDraftFocusSlot() {
		if (colsField != null && colsField.hasFocus()) {
			return DraftFocusSlot.COLS;
		}
		if (rowsField != null && rowsField.hasFocus()) {
			return DraftFocusSlot.ROWS;
		}
		if (chunkField != null && chunkField.hasFocus()) {
			return DraftFocusSlot.CHUNK;
		}
		if (gapField != null && gapField.hasFocus()) {
			return DraftFocusSlot.GAP;
		}
		return DraftFocusSlot.NONE;
	}

	/**
	 * Requests focus on the node the reference holds at call time, which after a recompose is the
	 * newly built field.
	 */
	private void restoreDraftFocus(DraftFocusSlot slot) {
		TextFieldNode target = switch (slot) {
			case NONE -> null;
			case COLS -> colsField;
			case ROWS -> rowsField;
			case CHUNK -> chunkField;
			case GAP -> gapField;
		};
		if (target != null) {
			requestFocus(target);
		}
	}

	/**
	 * Loops until the overlay reports no modal, so stacked confirm popups are all closed.
	 */
	public void closeAllModals() {
		while (overlays().hasModal()) {
			overlays().closeTopModal();
		}
	}

	// ------------------------------------------------------------------
	// Public state accessors for dialog factories
	// ------------------------------------------------------------------

	public Observable<String> colsDraft() { return colsDraft; }
	public Observable<String> rowsDraft() { return rowsDraft; }
	public Observable<String> chunkDraft() { return chunkDraft; }
	public Observable<String> gapDraft() { return gapDraft; }

	/**
	 * Marks data changed so the percentage display updates; the clear-option setters below do not
	 * request a redraw.
	 */
	public void setShowJobProgressUi(boolean v) {
		showJobProgressUi.set(v);
		markDataChanged();
	}

	public Observable<Boolean> showJobProgressUi() { return showJobProgressUi; }

	public void setClearOptsIncludeAir(boolean v) { clearOptsIncludeAir.set(v); }
	public void setClearOptsIncludeGap(boolean v) { clearOptsIncludeGap.set(v); }

	public Observable<Boolean> clearOptsIncludeAir() { return clearOptsIncludeAir; }
	public Observable<Boolean> clearOptsIncludeGap() { return clearOptsIncludeGap; }

	public boolean isGridFlowActive() { return gridFlowActive; }
	public GridConfirmPhase gridConfirmPhase() { return gridConfirmPhase; }
	/**
	 * A null queue, meaning no flow, counts as empty.
	 */
	public boolean isGridUnclaimedQueueEmpty() {
		return gridUnclaimedQueue == null || gridUnclaimedQueue.isEmpty();
	}
	public boolean isGridClaimedQueueEmpty() {
		return gridClaimedQueue == null || gridClaimedQueue.isEmpty();
	}
	/**
	 * Requires an active flow whose current queue is non-empty: any phase other than UNCLAIMED
	 * reads the claimed queue, and get(0) fails on an empty or null list.
	 */
	public PlotAdminCell peekGridConfirmCell() {
		return gridConfirmPhase == GridConfirmPhase.UNCLAIMED
				? gridUnclaimedQueue.get(0) : gridClaimedQueue.get(0);
	}

	public boolean isStrideFlowActive() { return strideFlowActive; }
	public StrideConfirmPhase strideConfirmPhase() { return strideConfirmPhase; }
	public boolean isStrideUnclaimedQueueEmpty() {
		return strideUnclaimedQueue == null || strideUnclaimedQueue.isEmpty();
	}
	public boolean isStrideClaimedQueueEmpty() {
		return strideClaimedQueue == null || strideClaimedQueue.isEmpty();
	}
	public PlotAdminCell peekStrideConfirmCell() {
		return strideConfirmPhase == StrideConfirmPhase.UNCLAIMED
				? strideUnclaimedQueue.get(0) : strideClaimedQueue.get(0);
	}

	/**
	 * Bit 1 is include-air and bit 2 is include-gap, so both set gives 3; a null Boolean counts as
	 * false.
	 */
	public int encodeClearOpts() {
		return packClearOpts(
				Boolean.TRUE.equals(clearOptsIncludeAir.get()),
				Boolean.TRUE.equals(clearOptsIncludeGap.get()));
	}

	@Override
	public void onMapSelectionChanged() {
		markDataChanged();
	}

	// ------------------------------------------------------------------
	// ModernScreen overrides
	// ------------------------------------------------------------------

	protected UiNode compose(UiContext ctx) {
		// The view factory returns the root plus the draft field nodes, and keeping those nodes
		// lets focus be checked and restored across rebuilds.
		PlotAdminViewFactory.DraftFields fields =
				new PlotAdminViewFactory(this).build(ctx, this);
		colsField = fields.colsField();
		rowsField = fields.rowsField();
		chunkField = fields.chunkField();
		gapField = fields.gapField();
		return fields.root();
	}

	// ------------------------------------------------------------------
	// PlotAdminGridHost implementation
	// ------------------------------------------------------------------

	@Override
	public PlotAdminSnapshot snapshot() { return snapshot; }

	/**
	 * Reports whatever plotIndexOrMinusOne gives for the current selection.
	 */
	@Override
	public int selectedPlotIndex() { return mapSelection.plotIndexOrMinusOne(); }

	@Override
	public void selectPlotIndex(int index) {
		// Any negative index clears the selection, but the raw value is still remembered; the
		// constructor ignores negative values.
		mapSelection = index >= 0 ? new MapSelection.Plot(index) : MapSelection.none();
		rememberedSelection = index;
	}

	@Override
	public MapSelection mapSelection() { return mapSelection; }

	@Override
	public void selectMap(MapSelection selection) {
		// A null selection is normalised to none, and the remembered index follows it.
		mapSelection = selection != null ? selection : MapSelection.none();
		rememberedSelection = mapSelection.plotIndexOrMinusOne();
	}

	@Override
	public int previewPlotsWide() {
		// Uses the same parse and clamp as beginApplyGrid, so the preview shows exactly what
		// applying would send; for example, a draft of "300" previews as 256 columns.
		return Mth.clamp(parseBoxString(colsDraft.get(), snapshot.plotsWide()), 1, 256);
	}

	@Override
	public int previewPlotsHigh() {
		return Mth.clamp(parseBoxString(rowsDraft.get(), snapshot.plotsHigh()), 1, 256);
	}

	@Override
	public boolean showJobProgressPercent() {
		return Boolean.TRUE.equals(showJobProgressUi.get());
	}

	// ------------------------------------------------------------------
	// Grid apply flow logic
	// ------------------------------------------------------------------

	private static java.util.ArrayList<PlotAdminCell> orphansOutsideNewGrid(
			PlotAdminSnapshot snap, int newW, int newH) {
		// Cell index is row-major on the old width (row = idx / oldW, col = idx % oldW). With oldW
		// 4 and new size 3x2, index 7 (row 1, col 3) and index 9 (row 2) are orphans, while index
		// 5 (row 1, col 1) stays.
		int oldW = snap.plotsWide();
		int oldH = snap.plotsHigh();
		java.util.ArrayList<PlotAdminCell> out = new java.util.ArrayList<>();
		for (PlotAdminCell cell : snap.cells()) {
			int idx = cell.index();
			int row = idx / oldW;
			int col = idx % oldW;
			if (row < newH && col < newW) {
				continue;
			}
			out.add(cell);
		}
		// Sorted by index so the confirm popups walk the orphans in grid order.
		out.sort(java.util.Comparator.comparingInt(PlotAdminCell::index));
		return out;
	}

	private static void splitOrphansUnclaimedClaimed(
			java.util.ArrayList<PlotAdminCell> orphans,
			java.util.ArrayList<PlotAdminCell> unclaimedOut,
			java.util.ArrayList<PlotAdminCell> claimedOut) {
		// Keeps the input order, so both output lists stay sorted by index.
		for (PlotAdminCell cell : orphans) {
			if (cell.claimed()) {
				claimedOut.add(cell);
			} else {
				unclaimedOut.add(cell);
			}
		}
	}

	public void beginApplyGrid() {
		// Unparseable drafts fall back to the current size, so a non-numeric entry in both fields
		// makes this a no-op.
		int w = Mth.clamp(parseBoxString(colsDraft.get(), snapshot.plotsWide()), 1, 256);
		int h = Mth.clamp(parseBoxString(rowsDraft.get(), snapshot.plotsHigh()), 1, 256);
		if (w == snapshot.plotsWide() && h == snapshot.plotsHigh()) {
			return;
		}
		java.util.ArrayList<PlotAdminCell> orphans = orphansOutsideNewGrid(snapshot, w, h);
		// Shrinking or growing without losing any cell needs no confirmation, and the grid is sent
		// at once with mask 0.
		if (orphans.isEmpty()) {
			sendAdmin(PlotAdminAction.APPLY_GRID, w, h, 0, encodeClearOpts());
			return;
		}
		java.util.ArrayList<PlotAdminCell> unclaimed = new java.util.ArrayList<>();
		java.util.ArrayList<PlotAdminCell> claimed = new java.util.ArrayList<>();
		splitOrphansUnclaimedClaimed(orphans, unclaimed, claimed);
		gridFlowActive = true;
		gridPendingW = w;
		gridPendingH = h;
		gridHadUnclaimedOrphans = !unclaimed.isEmpty();
		gridHadClaimedOrphans = !claimed.isEmpty();
		gridUnclaimedQueue = unclaimed;
		gridClaimedQueue = claimed;
		// The flow starts in the unclaimed phase when there is anything to confirm there, and
		// otherwise goes straight to the claimed phase.
		if (!unclaimed.isEmpty()) {
			gridConfirmPhase = GridConfirmPhase.UNCLAIMED;
		} else {
			gridConfirmPhase = GridConfirmPhase.CLAIMED;
		}
		pushGridConfirmPopup();
	}

	/**
	 * Resets only the flow state; it closes no modals and does not rebuild, so callers that own
	 * the UI do that themselves.
	 */
	public void cancelGridFlow() {
		gridFlowActive = false;
		gridConfirmPhase = GridConfirmPhase.IDLE;
		gridUnclaimedQueue = null;
		gridClaimedQueue = null;
	}

	public void abortGridFlowFromModal() {
		cancelGridFlow();
		closeAllModals();
		markDirty(DirtyMask.STRUCTURE);
	}

	/**
	 * Mask bit 1 means unclaimed orphans existed and bit 2 means claimed ones did, so both gives
	 * 3; it is sent with the pending size, then the flow is reset and the UI rebuilt.
	 */
	public void finishGridApplySend() {
		int mask = 0;
		if (gridHadUnclaimedOrphans) {
			mask |= 1;
		}
		if (gridHadClaimedOrphans) {
			mask |= 2;
		}
		sendAdmin(PlotAdminAction.APPLY_GRID, gridPendingW, gridPendingH, mask, encodeClearOpts());
		cancelGridFlow();
		closeAllModals();
		markDirty(DirtyMask.STRUCTURE);
	}

	/**
	 * Modals are closed before either pushing the claimed-phase popup or sending, so the next step
	 * starts from an empty overlay.
	 */
	public void advanceGridPhaseAfterUnclaimed() {
		closeAllModals();
		if (gridClaimedQueue != null && !gridClaimedQueue.isEmpty()) {
			gridConfirmPhase = GridConfirmPhase.CLAIMED;
			pushGridConfirmPopup();
		} else {
			finishGridApplySend();
		}
	}

	// ------------------------------------------------------------------
	// Grid confirm popup (built by PlotAdminModalFactory)
	// ------------------------------------------------------------------

	private void pushGridConfirmPopup() {
		modals.pushGridConfirmPopup();
	}

	/**
	 * Drops the head of the current queue and pushes the popup again; it does not change phase
	 * when the queue empties, and does nothing in IDLE or when the current queue is already empty.
	 */
	public void gridYesOneStep() {
		if (gridConfirmPhase == GridConfirmPhase.UNCLAIMED
				&& gridUnclaimedQueue != null && !gridUnclaimedQueue.isEmpty()) {
			gridUnclaimedQueue.remove(0);
			pushGridConfirmPopup();
		} else if (gridConfirmPhase == GridConfirmPhase.CLAIMED
				&& gridClaimedQueue != null && !gridClaimedQueue.isEmpty()) {
			gridClaimedQueue.remove(0);
			pushGridConfirmPopup();
		}
	}

	/**
	 * In the unclaimed phase this confirms the rest and moves on, which may mean the claimed phase
	 * or the final send; in the claimed phase it sends. IDLE is ignored.
	 */
	public void gridYesAllInCurrentPhase() {
		if (gridConfirmPhase == GridConfirmPhase.UNCLAIMED) {
			if (gridUnclaimedQueue != null) {
				gridUnclaimedQueue.clear();
			}
			advanceGridPhaseAfterUnclaimed();
		} else if (gridConfirmPhase == GridConfirmPhase.CLAIMED) {
			if (gridClaimedQueue != null) {
				gridClaimedQueue.clear();
			}
			finishGridApplySend();
		}
	}

	public void openRegenUnclaimedPopup() {
		modals.openRegenUnclaimedPopup();
	}

	// ------------------------------------------------------------------
	// Simple modal helpers
	// ------------------------------------------------------------------

	public void openModalBody(UiNode body) {
		showModal(body);
	}

	public void closeModalBody() {
		dismissModal();
	}

	// ------------------------------------------------------------------
	// Stride apply flow logic
	// ------------------------------------------------------------------

	public void beginApplyStride() {
		// The chunk size is clamped to 1..32 and the gap to 0..8, with unparseable text falling
		// back to the current value; for example, "12" with gap "9" becomes 12 and 8.
		int c = Mth.clamp(parseBoxString(chunkDraft.get(), snapshot.plotChunkSize()), 1, 32);
		int g = Mth.clamp(parseBoxString(gapDraft.get(), snapshot.gapChunks()), 0, 8);
		if (c == snapshot.plotChunkSize() && g == snapshot.gapChunks()) {
			return;
		}
		// Unlike the grid flow, a stride change queues every cell, split by claimed status.
		java.util.ArrayList<PlotAdminCell> unclaimed = new java.util.ArrayList<>(
				snapshot.cells().stream().filter(cell -> !cell.claimed()).toList());
		java.util.ArrayList<PlotAdminCell> claimed = new java.util.ArrayList<>(
				snapshot.cells().stream().filter(PlotAdminCell::claimed).toList());
		strideFlowHadUnclaimed = !unclaimed.isEmpty();
		strideFlowHadClaimed = !claimed.isEmpty();
		// An empty snapshot sends immediately with mask 0.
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

	public void cancelStrideFlow() {
		strideFlowActive = false;
		strideConfirmPhase = StrideConfirmPhase.IDLE;
		strideUnclaimedQueue = null;
		strideClaimedQueue = null;
	}

	public void abortStrideFlowFromModal() {
		cancelStrideFlow();
		closeAllModals();
		markDirty(DirtyMask.STRUCTURE);
	}

	/**
	 * Uses the same mask layout as the grid send: bit 1 for unclaimed cells and bit 2 for claimed
	 * cells present at flow start.
	 */
	public void finishStrideApplySend() {
		int mask = 0;
		if (strideFlowHadUnclaimed) {
			mask |= 1;
		}
		if (strideFlowHadClaimed) {
			mask |= 2;
		}
		sendAdmin(PlotAdminAction.APPLY_STRIDE, stridePendingChunk, stridePendingGap, mask, encodeClearOpts());
		cancelStrideFlow();
		closeAllModals();
		markDirty(DirtyMask.STRUCTURE);
	}

	/**
	 * Mirrors the grid flow: it closes modals, then either opens the claimed phase or sends.
	 */
	public void advanceStridePhaseAfterUnclaimed() {
		closeAllModals();
		if (strideClaimedQueue != null && !strideClaimedQueue.isEmpty()) {
			strideConfirmPhase = StrideConfirmPhase.CLAIMED;
			pushStrideConfirmPopup();
		} else {
			finishStrideApplySend();
		}
	}

	// ------------------------------------------------------------------
	// Stride confirm popup (built by PlotAdminModalFactory)
	// ------------------------------------------------------------------

	private void pushStrideConfirmPopup() {
		modals.pushStrideConfirmPopup();
	}

	/**
	 * Pops one confirmed cell from the active phase and re-pushes the popup, without advancing the
	 * phase; it does nothing when the phase queue is empty or the flow is IDLE.
	 */
	public void strideYesOneStep() {
		if (strideConfirmPhase == StrideConfirmPhase.UNCLAIMED
				&& strideUnclaimedQueue != null && !strideUnclaimedQueue.isEmpty()) {
			strideUnclaimedQueue.remove(0);
			pushStrideConfirmPopup();
		} else if (strideConfirmPhase == StrideConfirmPhase.CLAIMED
				&& strideClaimedQueue != null && !strideClaimedQueue.isEmpty()) {
			strideClaimedQueue.remove(0);
			pushStrideConfirmPopup();
		}
	}

	/**
	 * Empties the active phase queue before moving on, so the popups never see leftover cells.
	 */
	public void strideYesAllInCurrentPhase() {
		if (strideConfirmPhase == StrideConfirmPhase.UNCLAIMED) {
			if (strideUnclaimedQueue != null) {
				strideUnclaimedQueue.clear();
			}
			advanceStridePhaseAfterUnclaimed();
		} else if (strideConfirmPhase == StrideConfirmPhase.CLAIMED) {
			if (strideClaimedQueue != null) {
				strideClaimedQueue.clear();
			}
			finishStrideApplySend();
		}
	}

	// ------------------------------------------------------------------
	// Help modal (built by PlotAdminModalFactory)
	// ------------------------------------------------------------------

	public void openHelpPopup() {
		modals.openHelpPopup();
	}

	// ------------------------------------------------------------------
	// Static helpers
	// ------------------------------------------------------------------

	private static int parseBoxString(String raw, int fallback) {
		// The text is trimmed before parsing, so " 12 " gives 12; null or non-numeric text gives
		// the fallback, and negative numbers are returned as-is for callers to clamp.
		if (raw == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(raw.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	// ------------------------------------------------------------------
	// Packet send logic
	// ------------------------------------------------------------------

	public void sendSel(PlotAdminAction action) {
		// With nothing selected, nothing is sent; teleports always carry options 0, while other
		// actions carry the current clear bits.
		if (mapSelection.isNone()) {
			return;
		}
		int opts = action == PlotAdminAction.TELEPORT ? 0 : encodeClearOpts();
		// A plot selection forwards only clear-ownership, force-regen and teleport with the plot
		// index, and any other action is dropped.
		if (mapSelection instanceof MapSelection.Plot p) {
			if (action == PlotAdminAction.CLEAR_OWNERSHIP
					|| action == PlotAdminAction.FORCE_REGEN
					|| action == PlotAdminAction.TELEPORT) {
				sendAdmin(action, p.index(), 0, 0, opts);
			}
			return;
		}
		// Gap selections: ownership cannot be cleared; teleport and regen map to the gap actions.
		if (action == PlotAdminAction.CLEAR_OWNERSHIP) {
			return;
		}
		// For gaps, the first argument is the kind (0 vertical, 1 horizontal, 2 intersection) and
		// the next two are its coordinates; teleport becomes GAP_TELEPORT and every other action
		// becomes GAP_REGEN.
		if (mapSelection instanceof MapSelection.VerticalGap v) {
			sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN,
					0, v.betweenCol(), v.row(), opts);
		} else if (mapSelection instanceof MapSelection.HorizontalGap h) {
			sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN,
					1, h.col(), h.betweenRow(), opts);
		} else if (mapSelection instanceof MapSelection.GapIntersection x) {
			sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN,
					2, x.betweenCol(), x.betweenRow(), opts);
		}
	}

	private static int packClearOpts(boolean includeAir, boolean includeGap) {
		int bits = 0;
		if (includeAir) {
			bits |= 1;
		}
		if (includeGap) {
			bits |= 2;
		}
		return bits;
	}

	/**
	 * The action is sent by its ordinal, so the enum order must match on both ends; with no
	 * connection nothing is sent and a teleport does not close the screen.
	 */
	public void sendAdmin(PlotAdminAction action, int first, int second, int third, int options) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.getConnection() == null) {
			return;
		}
		mc.getConnection().send(new ServerboundCustomPayloadPacket(
				new PlotAdminActionPayload(action.ordinal(), first, second, third, options)));
		if (action == PlotAdminAction.TELEPORT || action == PlotAdminAction.GAP_TELEPORT) {
			closeAfterTeleport();
		}
	}

	/**
	 * Takes the larger count rather than adding: with 2 pending, a call with 4 leaves 4, and with
	 * 6 pending it stays 6.
	 */
	public static void suppressIncomingOpens(int count) {
		suppressIncomingOpen = Math.max(suppressIncomingOpen, count);
	}

	/**
	 * Each call while the counter is positive uses up one suppression and returns true.
	 */
	public static boolean consumeSuppressIncomingOpen() {
		if (suppressIncomingOpen <= 0) {
			return false;
		}
		suppressIncomingOpen--;
		return true;
	}

	/**
	 * Clears flows and modals before leaving, and suppresses the next four incoming opens so
	 * refresh replies in flight do not reopen the screen.
	 */
	private void closeAfterTeleport() {
		if (strideFlowActive) {
			cancelStrideFlow();
		}
		if (gridFlowActive) {
			cancelGridFlow();
		}
		closeAllModals();
		suppressIncomingOpens(4);
		autoRefreshClock = 0;
		if (minecraft != null) {
			minecraft.setScreen(null);
		}
	}

	// ------------------------------------------------------------------
	// ModernScreen configuration
	// ------------------------------------------------------------------

	public boolean isPauseScreen() {
		// Keeps the game running while the screen is open, which lets tick go on sending
		// refreshes.
		return false;
	}

	protected boolean usePanelOverlay() {
		return true;
	}

	/**
	 * The panel covers 94% of the screen width and 92% of its height.
	 */
	protected float panelWidthRatio() {
		return 0.94f;
	}

	protected float panelHeightRatio() {
		return 0.92f;
	}
}
