/*
 * Runs the client screen for managing a plot grid. It shows the latest PlotAdminSnapshot on a map
 * widget, lets the operator edit grid size and plot stride in text fields, select a plot or a gap,
 * and send PlotAdminActionPayload packets to the server. New snapshots arrive through
 * applyIncomingSnapshot, while tick asks the server for a REFRESH every few ticks. Field text is
 * mirrored into draft strings because buildRoot recreates the fields on every layout. A grid or
 * stride change that touches existing plots goes through popup confirmations, unclaimed cells
 * first and then claimed ones, and sends only once both queues are acknowledged.
 */
package com.drarolia.client;

import com.drarolia.client.gui.admin.MapSelection;
import com.drarolia.client.gui.admin.PlotAdminGridHost;
import com.drarolia.client.gui.admin.PlotAdminGridWidget;
import com.drarolia.client.gui.admin.WordWrappedSectionsWidget;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminActionPayload;
import com.drarolia.network.PlotAdminCell;
import com.drarolia.network.PlotAdminSnapshot;
import com.drarolia.plot.PlotLayout;
import com.dtmpro621.moderngui.client.gui.declarative.DeclarativeUi;
import com.dtmpro621.moderngui.client.gui.layout.GapSpec;
import com.dtmpro621.moderngui.client.gui.layout.HBox;
import com.dtmpro621.moderngui.client.gui.layout.InsetsSpec;
import com.dtmpro621.moderngui.client.gui.layout.LayoutCell;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.client.gui.layout.LayoutDim;
import com.dtmpro621.moderngui.client.gui.layout.LayoutHCell;
import com.dtmpro621.moderngui.client.gui.layout.SpacingToken;
import com.dtmpro621.moderngui.client.gui.layout.UiScale;
import com.dtmpro621.moderngui.client.gui.layout.UiScales;
import com.dtmpro621.moderngui.client.gui.layout.VBox;
import com.dtmpro621.moderngui.client.gui.screen.ModernScreen;
import com.dtmpro621.moderngui.client.gui.theme.ModernGuiThemeHooks;
import com.dtmpro621.moderngui.client.gui.theme.Theme;
import com.dtmpro621.moderngui.client.gui.theme.Themes;
import com.dtmpro621.moderngui.client.gui.widget.AbstractPlaceableWidget;
import com.dtmpro621.moderngui.client.gui.widget.ChartCard;
import com.dtmpro621.moderngui.client.gui.widget.EmptyWidget;
import com.dtmpro621.moderngui.client.gui.widget.LabelWidget;
import com.dtmpro621.moderngui.client.gui.widget.ModernButton;
import com.dtmpro621.moderngui.client.gui.widget.ModernCheckbox;
import com.dtmpro621.moderngui.client.gui.widget.ModernEntryField;
import com.dtmpro621.moderngui.client.gui.widget.Widget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class PlotAdminScreen extends ModernScreen implements PlotAdminGridHost {

    /**
     * Number of ticks between automatic REFRESH requests. tick counts up to this value, resets to
     * zero and sends, so a request goes out on every fifth tick while a connection exists and no
     * draft field is focused.
     */
    private static final int AUTO_REFRESH_TICKS = 5;

    /** -1 = none; persists across screen opens in the same client session. */
    private static int rememberedSelection = -1;

    /**
     * Latest server state. It is replaced only by applyIncomingSnapshot and is read by the grid
     * widget through snapshot(), and directly by the two inner widgets each frame.
     */
    private PlotAdminSnapshot snapshot;
    /**
     * Never null: selectMap turns a null argument into MapSelection.none(), and the constructor
     * and applyIncomingSnapshot assign only none() or an in-range Plot.
     */
    private MapSelection mapSelection = MapSelection.none();

    /**
     * Text of the four entry fields, kept as strings so it survives layout rebuilds. buildRoot
     * seeds each new field from these, and syncFieldDraftsFromWidgets copies field text back
     * before any code reads them.
     */
    private String colsDraft;
    private String rowsDraft;
    private String chunkDraft;
    private String gapDraft;

    /**
     * Null until the first buildRoot runs, which is why every method that touches them checks for
     * null first. They are replaced by new instances on each rebuild.
     */
    private ModernEntryField colsField;
    private ModernEntryField rowsField;
    private ModernEntryField chunkField;
    private ModernEntryField gapField;

    /**
     * Tick counter for the periodic refresh. It runs from 0 up to AUTO_REFRESH_TICKS and is reset
     * when it reaches that value.
     */
    private int autoRefreshClock;

    /**
     * IDLE means no stride confirmation is in progress. UNCLAIMED and CLAIMED say which queue's
     * head cell the current popup is asking about.
     */
    private enum StrideConfirmPhase {
        IDLE, UNCLAIMED, CLAIMED
    }

    /**
     * State of the stride confirmation flow. The queues are consumed from index 0 as the operator
     * confirms. The pending chunk and gap values are what finishStrideApplySend sends. The two
     * "had" flags are recorded when the flow starts, so the final mask reflects what existed even
     * though both queues are empty by then.
     */
    private boolean strideFlowActive;
    private StrideConfirmPhase strideConfirmPhase = StrideConfirmPhase.IDLE;
    private ArrayList<PlotAdminCell> strideUnclaimedQueue;
    private ArrayList<PlotAdminCell> strideClaimedQueue;
    private int stridePendingChunk;
    private int stridePendingGap;
    private boolean strideFlowHadUnclaimed;
    private boolean strideFlowHadClaimed;

    /**
     * Same roles as StrideConfirmPhase, but for the grid-resize flow: IDLE, or which orphan
     * queue's head is being confirmed.
     */
    private enum GridConfirmPhase {
        IDLE, UNCLAIMED, CLAIMED
    }

    /**
     * True from the moment beginApplyGrid finds orphaned cells until the flow is finished or
     * cancelled. tick and keyPressed use it to reset the flow when its popup disappears.
     */
    private boolean gridFlowActive;
    private GridConfirmPhase gridConfirmPhase = GridConfirmPhase.IDLE;
    private ArrayList<PlotAdminCell> gridUnclaimedQueue;
    private ArrayList<PlotAdminCell> gridClaimedQueue;
    /**
     * Clamped width and height chosen when the grid flow started. These values, not the drafts,
     * are sent, so edits made while the popup is open do not change the request.
     */
    private int gridPendingW;
    private int gridPendingH;
    /**
     * Whether the orphan list held any unclaimed or claimed cells when the flow began.
     * finishGridApplySend turns these into bits 1 and 2 of the mask.
     */
    private boolean gridHadUnclaimedOrphans;
    private boolean gridHadClaimedOrphans;

    /**
     * Checkbox state. It is exposed to the grid through showJobProgressPercent and decides whether
     * the summary shows a busy plot's percentage.
     */
    private boolean showJobProgressUi = true;
    /**
     * Checkbox states packed by encodeClearOpts into the options argument of every clear or
     * regenerate request; teleports send 0 instead.
     */
    private boolean clearOptsIncludeAir;
    private boolean clearOptsIncludeGap;

    /**
     * Identifies which draft field had keyboard focus before a rebuild, so focus can be put back
     * on the matching newly built field.
     */
    private enum DraftFocusSlot {
        NONE,
        COLS,
        ROWS,
        CHUNK,
        GAP
    }

    /**
     * Set by applyIncomingSnapshot just before requesting a layout, and consumed once in render.
     */
    private DraftFocusSlot pendingDraftFocusRestore = DraftFocusSlot.NONE;

    /**
     * Seeds every draft from the snapshot's current values. It restores the remembered selection
     * only when that index falls inside the cell list. For example, a remembered 7 with 4 cells
     * leaves the selection at none, and any selection is dropped when there are no cells.
     */
    public PlotAdminScreen(PlotAdminSnapshot snapshot) {
        super(
                Component.translatable("build_dim.admin.title"),
                ModernGuiThemeHooks.resolve(Themes.MODERN),
                UiScales.clientWithStoredUserDelta(UiScale.DEFAULT_AUTO)
        );
        this.snapshot = snapshot;
        this.colsDraft = String.valueOf(snapshot.plotsWide());
        this.rowsDraft = String.valueOf(snapshot.plotsHigh());
        this.chunkDraft = String.valueOf(snapshot.plotChunkSize());
        this.gapDraft = String.valueOf(snapshot.gapChunks());
        int n = snapshot.cells().size();
        if (n > 0 && rememberedSelection >= 0 && rememberedSelection < n) {
            this.mapSelection = new MapSelection.Plot(rememberedSelection);
        }
    }

    /**
     * Merges a server snapshot without losing edits in progress. Drafts are synced first so text
     * typed since the last tick counts as the user's value. A full rebuild is requested only when
     * the dimensions, stride or cell count change. Otherwise the existing widgets simply read the
     * new snapshot field on their next frame.
     */
    public void applyIncomingSnapshot(PlotAdminSnapshot newSnap) {
        syncFieldDraftsFromWidgets();
        PlotAdminSnapshot old = this.snapshot;
        boolean layoutMustRebuild = newSnap.plotsWide() != old.plotsWide()
                || newSnap.plotsHigh() != old.plotsHigh()
                || newSnap.plotChunkSize() != old.plotChunkSize()
                || newSnap.gapChunks() != old.gapChunks()
                || newSnap.cells().size() != old.cells().size();
        this.snapshot = newSnap;
        // A draft follows the server only if it still equals the old server value after trimming,
        // so a pending edit is kept. Example: with old width 4 and new width 6, a draft of "4 "
        // becomes "6", but a draft of "8" stays "8".
        if (colsDraft.trim().equals(String.valueOf(old.plotsWide()))) {
            colsDraft = String.valueOf(newSnap.plotsWide());
        }
        if (rowsDraft.trim().equals(String.valueOf(old.plotsHigh()))) {
            rowsDraft = String.valueOf(newSnap.plotsHigh());
        }
        if (chunkDraft.trim().equals(String.valueOf(old.plotChunkSize()))) {
            chunkDraft = String.valueOf(newSnap.plotChunkSize());
        }
        if (gapDraft.trim().equals(String.valueOf(old.gapChunks()))) {
            gapDraft = String.valueOf(newSnap.gapChunks());
        }
        // Drops selections that no longer fit the new grid. A vertical gap lies between columns
        // betweenCol and betweenCol+1, so with 3 plots across only 0 and 1 are valid. All gap
        // kinds are cleared when gapChunks is 0 or less.
        int n = newSnap.cells().size();
        int gw = newSnap.gapChunks();
        if (mapSelection instanceof MapSelection.Plot p) {
            if (p.index() < 0 || p.index() >= n) {
                mapSelection = MapSelection.none();
            }
        } else if (mapSelection instanceof MapSelection.VerticalGap v) {
            if (gw <= 0
                    || v.betweenCol() < 0 || v.betweenCol() >= newSnap.plotsWide() - 1
                    || v.row() < 0 || v.row() >= newSnap.plotsHigh()) {
                mapSelection = MapSelection.none();
            }
        } else if (mapSelection instanceof MapSelection.HorizontalGap h) {
            if (gw <= 0
                    || h.col() < 0 || h.col() >= newSnap.plotsWide()
                    || h.betweenRow() < 0 || h.betweenRow() >= newSnap.plotsHigh() - 1) {
                mapSelection = MapSelection.none();
            }
        } else if (mapSelection instanceof MapSelection.GapIntersection x) {
            if (gw <= 0
                    || x.betweenCol() < 0 || x.betweenCol() >= newSnap.plotsWide() - 1
                    || x.betweenRow() < 0 || x.betweenRow() >= newSnap.plotsHigh() - 1) {
                mapSelection = MapSelection.none();
            }
        }
        // Focus is captured before requesting the layout because the rebuild creates new entry
        // fields; render puts focus back afterwards.
        if (layoutMustRebuild) {
            pendingDraftFocusRestore = captureDraftFocusSlot();
            requestLayout();
        }
    }

    @Override
    public void removed() {
        // Saves only what plotIndexOrMinusOne yields, so the next screen opened in this session
        // reads it back as a plot index in its constructor.
        rememberedSelection = mapSelection.plotIndexOrMinusOne();
        super.removed();
    }

    @Override
    public void tick() {
        // Drafts are synced every tick so the focus check and any later parse see current text. A
        // flow whose phase is not IDLE but has no popup left has lost its dialog some other way,
        // so its state is reset rather than left waiting.
        syncFieldDraftsFromWidgets();
        super.tick();
        if (strideFlowActive
                && strideConfirmPhase != StrideConfirmPhase.IDLE
                && popups().isEmpty()) {
            cancelStrideFlow();
        }
        if (gridFlowActive
                && gridConfirmPhase != GridConfirmPhase.IDLE
                && popups().isEmpty()) {
            cancelGridFlow();
        }
        // The refresh is skipped while there is no connection or while a draft is focused. An
        // incoming snapshot may trigger a rebuild, which would replace the field being typed into.
        autoRefreshClock++;
        if (autoRefreshClock >= AUTO_REFRESH_TICKS) {
            autoRefreshClock = 0;
            // Skip the periodic refresh while a draft field is being edited.
            if (Minecraft.getInstance().getConnection() != null && !anyStrideGridDraftFieldFocused()) {
                sendAdmin(PlotAdminAction.REFRESH, 0, 0, 0, 0);
            }
        }
    }

    /**
     * True when any of the four entry fields exists and has focus. Fields still null before the
     * first build count as unfocused.
     */
    private boolean anyStrideGridDraftFieldFocused() {
        if (colsField != null && colsField.editBox().isFocused()) {
            return true;
        }
        if (rowsField != null && rowsField.editBox().isFocused()) {
            return true;
        }
        if (chunkField != null && chunkField.editBox().isFocused()) {
            return true;
        }
        return gapField != null && gapField.editBox().isFocused();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE && !popups().isEmpty()) {
            if (strideFlowActive) {
                cancelStrideFlow();
            }
            if (gridFlowActive) {
                cancelGridFlow();
            }
            popups().closeTop();
            requestLayout();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Syncs drafts before drawing. A pending focus restore runs after super.render and clears
        // the slot before applying it, so it is done only once.
        syncFieldDraftsFromWidgets();
        super.render(graphics, mouseX, mouseY, partialTick);
        if (pendingDraftFocusRestore != DraftFocusSlot.NONE) {
            DraftFocusSlot slot = pendingDraftFocusRestore;
            pendingDraftFocusRestore = DraftFocusSlot.NONE;
            restoreDraftFocus(slot);
        }
    }

    /**
     * Checks the fields in a fixed order and returns the first focused one, or NONE when no field
     * exists or none has focus.
     */
    private DraftFocusSlot captureDraftFocusSlot() {
        if (colsField != null && colsField.editBox().isFocused()) {
            return DraftFocusSlot.COLS;
        }
        if (rowsField != null && rowsField.editBox().isFocused()) {
            return DraftFocusSlot.ROWS;
        }
        if (chunkField != null && chunkField.editBox().isFocused()) {
            return DraftFocusSlot.CHUNK;
        }
        if (gapField != null && gapField.editBox().isFocused()) {
            return DraftFocusSlot.GAP;
        }
        return DraftFocusSlot.NONE;
    }

    /**
     * Looks up the field currently stored in the matching slot, which after a rebuild is the new
     * instance. It does nothing for NONE or a field not yet built.
     */
    private void restoreDraftFocus(DraftFocusSlot slot) {
        ModernEntryField target = switch (slot) {
            case NONE -> null;
            case COLS -> colsField;
            case ROWS -> rowsField;
            case CHUNK -> chunkField;
            case GAP -> gapField;
        };
        if (target != null) {
            target.editBox().setFocused(true);
        }
    }

    @Override
    public PlotAdminSnapshot snapshot() {
        return snapshot;
    }

    @Override
    public int selectedPlotIndex() {
        return mapSelection.plotIndexOrMinusOne();
    }

    @Override
    public void selectPlotIndex(int index) {
        // Negative indices clear the selection. rememberedSelection still receives the raw index,
        // so any negative value is later treated like -1 by the constructor's range check.
        mapSelection = index >= 0 ? new MapSelection.Plot(index) : MapSelection.none();
        rememberedSelection = index;
    }

    @Override
    public MapSelection mapSelection() {
        return mapSelection;
    }

    @Override
    public void selectMap(MapSelection selection) {
        // Stores the new selection, using none() in place of null, and remembers its plot index
        // for the next open of this screen.
        mapSelection = selection != null ? selection : MapSelection.none();
        rememberedSelection = mapSelection.plotIndexOrMinusOne();
    }

    @Override
    public int previewPlotsWide() {
        // Lets the map preview a width that has not been applied yet. Unparsable text falls back
        // to the server value, and the result is clamped to 1..256. Examples: "abc" gives the
        // current width, "500" gives 256, "0" gives 1.
        return Mth.clamp(parseBoxString(colsDraft, snapshot.plotsWide()), 1, 256);
    }

    @Override
    public int previewPlotsHigh() {
        // Same parse, fallback and 1..256 clamp as previewPlotsWide, applied to the rows draft.
        return Mth.clamp(parseBoxString(rowsDraft, snapshot.plotsHigh()), 1, 256);
    }

    @Override
    public boolean showJobProgressPercent() {
        return showJobProgressUi;
    }

    @Override
    protected Widget buildRoot(LayoutContext ctx) {
        Theme t = ctx.theme();
        int btnH = ModernButton.defaultHeight(ctx);
        PlotAdminGridWidget grid = new PlotAdminGridWidget(this);

        ChartCard mapCard = new ChartCard(Component.translatable("build_dim.admin.map_title"), grid, t.textPrimary());
        VBox leftColumn = new VBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(LayoutCell.flex(mapCard, LayoutDim.spacing(SpacingToken.SM), 1.0))
        );

        // Max lengths of 4 and 2 characters leave room for the largest values the clamps accept:
        // 256 for grid size, 32 for chunk size and 8 for gap.
        colsField = entryFromDraft(colsDraft, 4, "build_dim.admin.cols.hint");
        rowsField = entryFromDraft(rowsDraft, 4, "build_dim.admin.rows.hint");
        chunkField = entryFromDraft(chunkDraft, 2, "build_dim.admin.plot_chunks.hint");
        gapField = entryFromDraft(gapDraft, 2, "build_dim.admin.gap_chunks.hint");

        ModernCheckbox progressToggle = new ModernCheckbox(
                Component.translatable("build_dim.admin.show_job_progress"),
                showJobProgressUi,
                b -> showJobProgressUi = b
        );
        ModernCheckbox clearAirToggle = new ModernCheckbox(
                Component.translatable("build_dim.admin.clear_include_air"),
                clearOptsIncludeAir,
                b -> clearOptsIncludeAir = b
        );
        ModernCheckbox clearGapToggle = new ModernCheckbox(
                Component.translatable("build_dim.admin.clear_include_gap"),
                clearOptsIncludeGap,
                b -> clearOptsIncludeGap = b
        );

        // Counts claimed cells in the snapshot held at build time. The stats label is rebuilt only
        // with the layout, not on every snapshot.
        int claimed = (int) snapshot.cells().stream().filter(PlotAdminCell::claimed).count();
        Component stats = Component.translatable("build_dim.admin.stats_claimed", claimed, snapshot.cells().size());

        SelectionSummaryWidget selectionSummary = new SelectionSummaryWidget();

        // The selection action buttons all go through sendSel, which ignores them when nothing is
        // selected and maps gap selections to gap actions.
        HBox actionRow1 = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.tp_here"), () -> sendSel(PlotAdminAction.TELEPORT), false), LayoutDim.scaledDesign(btnH), 1.0),
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.clear_owner"), () -> sendSel(PlotAdminAction.CLEAR_OWNERSHIP), false), LayoutDim.scaledDesign(btnH), 1.0),
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.force_regen"), () -> sendSel(PlotAdminAction.FORCE_REGEN), false), LayoutDim.scaledDesign(btnH), 1.0)
                )
        );
        // This button opens a confirmation popup instead of sending directly; the request is sent
        // only from that popup's proceed button.
        HBox actionRow2 = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.regen_unclaimed"), this::openRegenUnclaimedPopup, false), LayoutDim.scaledDesign(btnH), 1.0)
                )
        );

        VBox rightColumn = new VBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.MD),
                List.of(
                        LayoutCell.of(LabelWidget.primary(Component.translatable("build_dim.admin.section_grid"), t), LayoutDim.scaledDesign(18)),
                        LayoutCell.of(labeledRow(t, Component.translatable("build_dim.admin.cols"), colsField), LayoutDim.scaledDesign(26)),
                        LayoutCell.of(labeledRow(t, Component.translatable("build_dim.admin.rows"), rowsField), LayoutDim.scaledDesign(26)),
                        LayoutCell.of(new ModernButton(Component.translatable("build_dim.admin.apply_grid"), this::beginApplyGrid, true), LayoutDim.scaledDesign(btnH)),
                        LayoutCell.of(progressToggle, LayoutDim.scaledDesign(22)),
                        LayoutCell.of(clearAirToggle, LayoutDim.scaledDesign(22)),
                        LayoutCell.of(clearGapToggle, LayoutDim.scaledDesign(22)),
                        LayoutCell.of(LabelWidget.primary(Component.translatable("build_dim.admin.section_stride"), t), LayoutDim.scaledDesign(22)),
                        LayoutCell.of(labeledRow(t, Component.translatable("build_dim.admin.plot_chunks"), chunkField), LayoutDim.scaledDesign(26)),
                        LayoutCell.of(labeledRow(t, Component.translatable("build_dim.admin.gap_chunks"), gapField), LayoutDim.scaledDesign(26)),
                        LayoutCell.of(new ModernButton(Component.translatable("build_dim.admin.apply_stride"), this::beginApplyStride, true), LayoutDim.scaledDesign(btnH)),
                        LayoutCell.of(LabelWidget.primary(stats, t), LayoutDim.scaledDesign(18)),
                        LayoutCell.of(selectionSummary, LayoutDim.scaledDesign(56)),
                        LayoutCell.of(actionRow1, LayoutDim.scaledDesign(btnH)),
                        LayoutCell.of(actionRow2, LayoutDim.scaledDesign(btnH))
                )
        );

        Widget split = DeclarativeUi.split(0.56, SpacingToken.LG, leftColumn, rightColumn);

        // Each footer button is at least the scaled 100 width, or its text width plus scaled 24 of
        // padding when the label is wider.
        int footerBtnW = Math.max(ctx.scaled(100), font.width(Component.translatable("build_dim.admin.refresh_now")) + ctx.scaled(24));
        int doneBtnW = Math.max(ctx.scaled(100), font.width(Component.translatable("gui.done")) + ctx.scaled(24));
        HBox footer = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.MD),
                List.of(
                        LayoutHCell.of(new ModernButton(Component.literal("?"), this::openHelpPopup, false), LayoutDim.scaledDesign(28)),
                        LayoutHCell.flex(EmptyWidget.INSTANCE, LayoutDim.spacing(SpacingToken.XS), 1.0),
                        LayoutHCell.of(new ModernButton(Component.translatable("build_dim.admin.refresh_now"), () -> sendAdmin(PlotAdminAction.REFRESH, 0, 0, 0, 0), false), LayoutDim.fixedPixels(footerBtnW)),
                        LayoutHCell.of(new ModernButton(Component.translatable("gui.done"), this::onClose, true), LayoutDim.fixedPixels(doneBtnW))
                )
        );

        VBox root = new VBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.MD),
                List.of(
                        LayoutCell.flex(split, LayoutDim.spacing(SpacingToken.SM), 1.0),
                        LayoutCell.of(new OrphanClearBannerWidget(), LayoutDim.scaledDesign(14)),
                        LayoutCell.of(footer, LayoutDim.scaledDesign(btnH + 4))
                )
        );

        return DeclarativeUi.paddedScreen(DeclarativeUi.framed(SpacingToken.LG, root));
    }

    /**
     * Copies each existing field's current text into its draft. Drafts of fields not yet built
     * keep their seeded values.
     */
    private void syncFieldDraftsFromWidgets() {
        if (colsField != null) {
            colsDraft = colsField.editBox().getValue();
        }
        if (rowsField != null) {
            rowsDraft = rowsField.editBox().getValue();
        }
        if (chunkField != null) {
            chunkDraft = chunkField.editBox().getValue();
        }
        if (gapField != null) {
            gapDraft = gapField.editBox().getValue();
        }
    }

    /**
     * Creates an entry field whose hint is the translated key, prefilled with the draft (empty
     * text when the draft is null) and limited to maxLen characters.
     */
    private ModernEntryField entryFromDraft(String draft, int maxLen, String hintKey) {
        ModernEntryField f = new ModernEntryField(font, Component.translatable(hintKey));
        f.editBox().setValue(draft != null ? draft : "");
        f.editBox().setMaxLength(maxLen);
        return f;
    }

    /**
     * Places a fixed-width secondary label before a field that takes the remaining width.
     */
    private static HBox labeledRow(Theme t, Component label, ModernEntryField field) {
        return new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.of(LabelWidget.secondary(label, t), LayoutDim.scaledDesign(132)),
                        LayoutHCell.flex(field, LayoutDim.scaledDesign(22), 1.0)
                )
        );
    }

    /**
     * Finds cells that would fall outside a resized grid. Each index is turned into row and column
     * using the old width, and the cell is kept only when both fit the new size. Example: old 4x3
     * resized to 3x3 puts index 7 at row 1, column 3, so it is an orphan. This relies on plotsWide
     * being positive whenever cells exist, since it divides by it.
     */
    private static ArrayList<PlotAdminCell> orphansOutsideNewGrid(PlotAdminSnapshot snap, int newW, int newH) {
        int oldW = snap.plotsWide();
        int oldH = snap.plotsHigh();
        ArrayList<PlotAdminCell> out = new ArrayList<>();
        for (PlotAdminCell cell : snap.cells()) {
            int idx = cell.index();
            int row = idx / oldW;
            int col = idx % oldW;
            if (row < newH && col < newW) {
                continue;
            }
            out.add(cell);
        }
        // Sorting by index makes the confirmation popups walk the cells in grid order.
        out.sort(Comparator.comparingInt(PlotAdminCell::index));
        return out;
    }

    /**
     * Splits orphans by claimed state into the two given lists, keeping their order.
     */
    private static void splitOrphansUnclaimedClaimed(
            ArrayList<PlotAdminCell> orphans,
            ArrayList<PlotAdminCell> unclaimedOut,
            ArrayList<PlotAdminCell> claimedOut
    ) {
        for (PlotAdminCell cell : orphans) {
            if (cell.claimed()) {
                claimedOut.add(cell);
            } else {
                unclaimedOut.add(cell);
            }
        }
    }

    /**
     * Reads fresh drafts and clamps both sizes to 1..256. It does nothing when the size is
     * unchanged. When no cell falls outside, it sends APPLY_GRID with a zero mask. Otherwise it
     * starts the confirmation flow at the unclaimed phase, or at the claimed phase when every
     * orphan is claimed.
     */
    private void beginApplyGrid() {
        syncFieldDraftsFromWidgets();
        int w = Mth.clamp(parseBoxString(colsDraft, snapshot.plotsWide()), 1, 256);
        int h = Mth.clamp(parseBoxString(rowsDraft, snapshot.plotsHigh()), 1, 256);
        if (w == snapshot.plotsWide() && h == snapshot.plotsHigh()) {
            return;
        }
        ArrayList<PlotAdminCell> orphans = orphansOutsideNewGrid(snapshot, w, h);
        if (orphans.isEmpty()) {
            // Arguments are width, height, orphan mask and clear options.
            sendAdmin(PlotAdminAction.APPLY_GRID, w, h, 0, encodeClearOpts());
            return;
        }
        ArrayList<PlotAdminCell> unclaimed = new ArrayList<>();
        ArrayList<PlotAdminCell> claimed = new ArrayList<>();
        splitOrphansUnclaimedClaimed(orphans, unclaimed, claimed);
        gridFlowActive = true;
        gridPendingW = w;
        gridPendingH = h;
        gridHadUnclaimedOrphans = !unclaimed.isEmpty();
        gridHadClaimedOrphans = !claimed.isEmpty();
        gridUnclaimedQueue = unclaimed;
        gridClaimedQueue = claimed;
        if (!unclaimed.isEmpty()) {
            gridConfirmPhase = GridConfirmPhase.UNCLAIMED;
        } else {
            gridConfirmPhase = GridConfirmPhase.CLAIMED;
        }
        pushGridConfirmPopup();
    }

    /**
     * Clears the active flag, the phase and the queues. The pending size and "had" flags stay
     * behind but are overwritten when the next flow starts.
     */
    private void cancelGridFlow() {
        gridFlowActive = false;
        gridConfirmPhase = GridConfirmPhase.IDLE;
        gridUnclaimedQueue = null;
        gridClaimedQueue = null;
    }

    /**
     * Mask bit 1 marks that unclaimed orphans existed and bit 2 that claimed ones did; both give
     * 3. The flags from the flow's start are used because the queues are empty by this point. The
     * flow is reset and popups closed only after sending.
     */
    private void finishGridApplySend() {
        int mask = 0;
        if (gridHadUnclaimedOrphans) {
            mask |= 1;
        }
        if (gridHadClaimedOrphans) {
            mask |= 2;
        }
        sendAdmin(PlotAdminAction.APPLY_GRID, gridPendingW, gridPendingH, mask, encodeClearOpts());
        cancelGridFlow();
        popups().closeAll();
        requestLayout();
    }

    /**
     * Moves from the unclaimed phase to the claimed one when claimed orphans remain, otherwise
     * sends right away.
     */
    private void advanceGridPhaseAfterUnclaimed() {
        popups().closeAll();
        if (gridClaimedQueue != null && !gridClaimedQueue.isEmpty()) {
            gridConfirmPhase = GridConfirmPhase.CLAIMED;
            pushGridConfirmPopup();
        } else {
            finishGridApplySend();
        }
    }

    /**
     * Shows the confirmation for the current phase's head cell, closing any open popup first so
     * only one is shown. An empty queue moves the flow forward instead: an empty unclaimed queue
     * advances to claimed, and an empty claimed queue sends. This is how a confirm that empties a
     * queue ends up moving on.
     */
    private void pushGridConfirmPopup() {
        popups().closeAll();
        // A standalone layout context is built here only to get the button height and spacing used
        // to size the popup.
        LayoutContext ctx = LayoutContext.create(font, theme(), uiScale(), width, height, 0, 0);
        if (!gridFlowActive || gridConfirmPhase == GridConfirmPhase.IDLE) {
            requestLayout();
            return;
        }
        if (gridConfirmPhase == GridConfirmPhase.UNCLAIMED) {
            if (gridUnclaimedQueue == null || gridUnclaimedQueue.isEmpty()) {
                advanceGridPhaseAfterUnclaimed();
                return;
            }
        } else if (gridConfirmPhase == GridConfirmPhase.CLAIMED) {
            if (gridClaimedQueue == null || gridClaimedQueue.isEmpty()) {
                finishGridApplySend();
                return;
            }
        }
        PlotAdminCell cell = gridConfirmPhase == GridConfirmPhase.UNCLAIMED
                ? gridUnclaimedQueue.get(0)
                : gridClaimedQueue.get(0);
        Theme t = theme();
        int btnH = ModernButton.defaultHeight(ctx);
        boolean claimedPhase = gridConfirmPhase == GridConfirmPhase.CLAIMED;
        Component title = claimedPhase
                ? Component.translatable("build_dim.admin.grid_remove.title_claimed_phase").withStyle(ChatFormatting.RED)
                : Component.translatable("build_dim.admin.grid_remove.title_unclaimed_phase");
        // The prompt passes the cell label and its owner name, showing "—" when the name is empty.
        // The claimed phase is drawn in red, like its title.
        Component promptLine = claimedPhase
                ? Component.translatable(
                "build_dim.admin.grid_remove.prompt_claimed",
                cell.label(),
                cell.ownerName().isEmpty() ? "—" : cell.ownerName()
        ).withStyle(ChatFormatting.RED)
                : Component.translatable(
                "build_dim.admin.grid_remove.prompt_unclaimed",
                cell.label(),
                cell.ownerName().isEmpty() ? "—" : cell.ownerName()
        );
        WordWrappedSectionsWidget prompt = new WordWrappedSectionsWidget(
                List.of(promptLine),
                0,
                0,
                t.textPrimary()
        );
        Component yesAllLabel = Component.translatable(
                gridConfirmPhase == GridConfirmPhase.UNCLAIMED
                        ? "build_dim.admin.grid_remove.yes_all_unclaimed"
                        : "build_dim.admin.grid_remove.yes_all_claimed"
        );
        HBox row1 = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.stride_clear.return"), () -> {
                            cancelGridFlow();
                            popups().closeAll();
                            requestLayout();
                        }, false), LayoutDim.scaledDesign(btnH), 1.0),
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.stride_clear.yes"), this::gridYesOneStep, true), LayoutDim.scaledDesign(btnH), 1.0)
                )
        );
        HBox row2 = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.flex(new ModernButton(yesAllLabel, this::gridYesAllInCurrentPhase, true), LayoutDim.scaledDesign(btnH), 1.0)
                )
        );
        VBox buttonColumn = new VBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutCell.of(row1, LayoutDim.scaledDesign(btnH)),
                        LayoutCell.of(row2, LayoutDim.scaledDesign(btnH))
                )
        );
        Widget body = new VBox(
                InsetsSpec.uniform(SpacingToken.MD),
                GapSpec.spacing(SpacingToken.MD),
                List.of(
                        LayoutCell.of(LabelWidget.primary(title, t), LayoutDim.scaledDesign(22)),
                        LayoutCell.flex(prompt, LayoutDim.spacing(SpacingToken.SM), 1.0),
                        LayoutCell.of(buttonColumn, LayoutDim.scaledDesign((btnH * 2) + ctx.spacing(SpacingToken.SM)))
                )
        );
        popups().open(DeclarativeUi.framed(SpacingToken.SM, body), true);
        requestLayout();
    }

    /**
     * Removes the current head and redraws, which shows the next cell or moves on. Example:
     * unclaimed [A, B] and claimed [C]. Yes removes A and shows B; yes again empties the queue and
     * moves on to C; yes on C sends the grid change.
     */
    private void gridYesOneStep() {
        if (gridConfirmPhase == GridConfirmPhase.UNCLAIMED && gridUnclaimedQueue != null && !gridUnclaimedQueue.isEmpty()) {
            gridUnclaimedQueue.remove(0);
            pushGridConfirmPopup();
        } else if (gridConfirmPhase == GridConfirmPhase.CLAIMED && gridClaimedQueue != null && !gridClaimedQueue.isEmpty()) {
            gridClaimedQueue.remove(0);
            pushGridConfirmPopup();
        }
    }

    /**
     * Drops every remaining cell of the current phase at once. From the unclaimed phase this still
     * stops at the claimed phase if claimed orphans exist, so claimed plots always get their own
     * confirmation.
     */
    private void gridYesAllInCurrentPhase() {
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

    /**
     * Confirmation for regenerating unclaimed plots. It keeps no flow state: Return just closes
     * the popup, and proceed sends REGEN_UNCLAIMED with the current clear options and no other
     * arguments.
     */
    private void openRegenUnclaimedPopup() {
        Theme t = theme();
        LayoutContext ctx = LayoutContext.create(font, t, uiScale(), width, height, 0, 0);
        int btnH = ModernButton.defaultHeight(ctx);
        WordWrappedSectionsWidget prompt = new WordWrappedSectionsWidget(
                List.of(Component.translatable("build_dim.admin.regen_unclaimed.body")),
                0,
                0,
                t.textPrimary()
        );
        HBox buttons = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.flex(new ModernButton(
                                Component.translatable("build_dim.admin.stride_clear.return"),
                                () -> {
                                    popups().closeAll();
                                    requestLayout();
                                },
                                false
                        ), LayoutDim.scaledDesign(btnH), 1.0),
                        LayoutHCell.flex(new ModernButton(
                                Component.translatable("build_dim.admin.regen_unclaimed.proceed"),
                                () -> {
                                    popups().closeAll();
                                    sendAdmin(PlotAdminAction.REGEN_UNCLAIMED, 0, 0, 0, encodeClearOpts());
                                    requestLayout();
                                },
                                true
                        ), LayoutDim.scaledDesign(btnH), 1.0)
                )
        );
        Widget body = new VBox(
                InsetsSpec.uniform(SpacingToken.MD),
                GapSpec.spacing(SpacingToken.MD),
                List.of(
                        LayoutCell.of(LabelWidget.primary(Component.translatable("build_dim.admin.regen_unclaimed.title"), t), LayoutDim.scaledDesign(22)),
                        LayoutCell.flex(prompt, LayoutDim.spacing(SpacingToken.SM), 1.0),
                        LayoutCell.of(buttons, LayoutDim.scaledDesign(btnH))
                )
        );
        popups().closeAll();
        popups().open(DeclarativeUi.framed(SpacingToken.SM, body), true);
        requestLayout();
    }

    /**
     * Clamps chunk size to 1..32 and gap to 0..8, and does nothing when both equal the server
     * values. Every cell lands in one of the two queues, so any existing cell starts a
     * confirmation flow. The request is sent directly only when the grid has no cells.
     */
    private void beginApplyStride() {
        syncFieldDraftsFromWidgets();
        int c = Mth.clamp(parseBoxString(chunkDraft, snapshot.plotChunkSize()), 1, 32);
        int g = Mth.clamp(parseBoxString(gapDraft, snapshot.gapChunks()), 0, 8);
        if (c == snapshot.plotChunkSize() && g == snapshot.gapChunks()) {
            return;
        }
        // The streams are copied into ArrayLists because Stream.toList returns an unmodifiable
        // list, and the queues are removed from as the operator confirms.
        ArrayList<PlotAdminCell> unclaimed = new ArrayList<>(snapshot.cells().stream().filter(cell -> !cell.claimed()).toList());
        ArrayList<PlotAdminCell> claimed = new ArrayList<>(snapshot.cells().stream().filter(PlotAdminCell::claimed).toList());
        strideFlowHadUnclaimed = !unclaimed.isEmpty();
        strideFlowHadClaimed = !claimed.isEmpty();
        if (strideFlowHadUnclaimed || strideFlowHadClaimed) {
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
            return;
        }
        sendAdmin(PlotAdminAction.APPLY_STRIDE, c, g, 0, encodeClearOpts());
    }

    /**
     * Resets the stride flow the same way cancelGridFlow does. The pending values and "had" flags
     * are overwritten by the next beginApplyStride.
     */
    private void cancelStrideFlow() {
        strideFlowActive = false;
        strideConfirmPhase = StrideConfirmPhase.IDLE;
        strideUnclaimedQueue = null;
        strideClaimedQueue = null;
    }

    /**
     * Arguments are chunk size, gap, mask and clear options. Bit 1 means unclaimed cells existed
     * and bit 2 that claimed ones did, taken from the flags recorded when the flow started.
     */
    private void finishStrideApplySend() {
        int mask = 0;
        if (strideFlowHadUnclaimed) {
            mask |= 1;
        }
        if (strideFlowHadClaimed) {
            mask |= 2;
        }
        sendAdmin(PlotAdminAction.APPLY_STRIDE, stridePendingChunk, stridePendingGap, mask, encodeClearOpts());
        cancelStrideFlow();
        popups().closeAll();
        requestLayout();
    }

    /**
     * After the unclaimed phase, claimed cells get their own popup if any exist; otherwise the
     * change is sent.
     */
    private void advanceStridePhaseAfterUnclaimed() {
        popups().closeAll();
        if (strideClaimedQueue != null && !strideClaimedQueue.isEmpty()) {
            strideConfirmPhase = StrideConfirmPhase.CLAIMED;
            pushStrideConfirmPopup();
        } else {
            finishStrideApplySend();
        }
    }

    /**
     * Same state-driven step as pushGridConfirmPopup, but for the stride queues. Empty queues
     * advance or send, and otherwise the head cell is shown.
     */
    private void pushStrideConfirmPopup() {
        popups().closeAll();
        LayoutContext ctx = LayoutContext.create(font, theme(), uiScale(), width, height, 0, 0);
        if (!strideFlowActive || strideConfirmPhase == StrideConfirmPhase.IDLE) {
            requestLayout();
            return;
        }
        if (strideConfirmPhase == StrideConfirmPhase.UNCLAIMED) {
            if (strideUnclaimedQueue == null || strideUnclaimedQueue.isEmpty()) {
                advanceStridePhaseAfterUnclaimed();
                return;
            }
        } else if (strideConfirmPhase == StrideConfirmPhase.CLAIMED) {
            if (strideClaimedQueue == null || strideClaimedQueue.isEmpty()) {
                finishStrideApplySend();
                return;
            }
        }
        PlotAdminCell cell = strideConfirmPhase == StrideConfirmPhase.UNCLAIMED
                ? strideUnclaimedQueue.get(0)
                : strideClaimedQueue.get(0);
        Theme t = theme();
        int btnH = ModernButton.defaultHeight(ctx);
        boolean claimedPhase = strideConfirmPhase == StrideConfirmPhase.CLAIMED;
        Component title = claimedPhase
                ? Component.translatable("build_dim.admin.stride_regen.title_claimed_phase").withStyle(ChatFormatting.RED)
                : Component.translatable("build_dim.admin.stride_regen.title_unclaimed_phase");
        // Only the claimed-phase prompt includes the owner name and red styling. The unclaimed
        // prompt passes just the cell label.
        Component promptLine = claimedPhase
                ? Component.translatable("build_dim.admin.stride_regen.prompt_claimed", cell.label(), cell.ownerName().isEmpty() ? "—" : cell.ownerName()).withStyle(ChatFormatting.RED)
                : Component.translatable("build_dim.admin.stride_regen.prompt_unclaimed", cell.label());
        WordWrappedSectionsWidget prompt = new WordWrappedSectionsWidget(
                List.of(promptLine),
                0,
                0,
                t.textPrimary()
        );
        Component yesAllLabel = Component.translatable(claimedPhase
                ? "build_dim.admin.stride_regen.yes_all_claimed"
                : "build_dim.admin.stride_regen.yes_all_unclaimed");
        HBox row1 = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.stride_clear.return"), () -> {
                            cancelStrideFlow();
                            popups().closeAll();
                            requestLayout();
                        }, false), LayoutDim.scaledDesign(btnH), 1.0),
                        LayoutHCell.flex(new ModernButton(Component.translatable("build_dim.admin.stride_clear.yes"), this::strideYesOneStep, true), LayoutDim.scaledDesign(btnH), 1.0)
                )
        );
        HBox row2 = new HBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutHCell.flex(new ModernButton(yesAllLabel, this::strideYesAllInCurrentPhase, true), LayoutDim.scaledDesign(btnH), 1.0)
                )
        );
        VBox buttonColumn = new VBox(
                InsetsSpec.none(),
                GapSpec.spacing(SpacingToken.SM),
                List.of(
                        LayoutCell.of(row1, LayoutDim.scaledDesign(btnH)),
                        LayoutCell.of(row2, LayoutDim.scaledDesign(btnH))
                )
        );
        Widget body = new VBox(
                InsetsSpec.uniform(SpacingToken.MD),
                GapSpec.spacing(SpacingToken.MD),
                List.of(
                        LayoutCell.of(LabelWidget.primary(title, t), LayoutDim.scaledDesign(22)),
                        LayoutCell.flex(prompt, LayoutDim.spacing(SpacingToken.SM), 1.0),
                        LayoutCell.of(buttonColumn, LayoutDim.scaledDesign((btnH * 2) + ctx.spacing(SpacingToken.SM)))
                )
        );
        popups().open(DeclarativeUi.framed(SpacingToken.SM, body), true);
        requestLayout();
    }

    /**
     * Removes the head of the current stride queue and redraws, which shows the next cell or
     * advances the phase.
     */
    private void strideYesOneStep() {
        if (strideConfirmPhase == StrideConfirmPhase.UNCLAIMED && strideUnclaimedQueue != null && !strideUnclaimedQueue.isEmpty()) {
            strideUnclaimedQueue.remove(0);
            pushStrideConfirmPopup();
        } else if (strideConfirmPhase == StrideConfirmPhase.CLAIMED && strideClaimedQueue != null && !strideClaimedQueue.isEmpty()) {
            strideClaimedQueue.remove(0);
            pushStrideConfirmPopup();
        }
    }

    /**
     * Clears the current stride queue. From unclaimed it advances, which may still stop for
     * claimed cells; from claimed it sends.
     */
    private void strideYesAllInCurrentPhase() {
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

    /**
     * Unlike the confirmation popups, this does not close other popups first. Its close button
     * removes only the top popup.
     */
    private void openHelpPopup() {
        Theme t = theme();
        LayoutContext ctx = LayoutContext.create(font, t, uiScale(), width, height, 0, 0);
        int btnH = ModernButton.defaultHeight(ctx);
        WordWrappedSectionsWidget body = new WordWrappedSectionsWidget(
                helpSections(),
                ctx.spacing(SpacingToken.SM),
                ctx.spacing(SpacingToken.MD),
                t.textPrimary()
        );
        Widget root = new VBox(
                InsetsSpec.uniform(SpacingToken.MD),
                GapSpec.spacing(SpacingToken.MD),
                List.of(
                        LayoutCell.of(LabelWidget.primary(Component.translatable("build_dim.admin.help.title"), t), LayoutDim.scaledDesign(24)),
                        LayoutCell.flex(body, LayoutDim.spacing(SpacingToken.SM), 1.0),
                        LayoutCell.of(new ModernButton(Component.translatable("build_dim.admin.help.close"), () -> {
                            popups().closeTop();
                            requestLayout();
                        }, true), LayoutDim.scaledDesign(btnH))
                )
        );
        popups().open(DeclarativeUi.framed(SpacingToken.SM, root), true);
        requestLayout();
    }

    private static List<Component> helpSections() {
        return List.of(
                Component.translatable("build_dim.admin.help.map_live"),
                Component.translatable("build_dim.admin.help.map_preview"),
                Component.translatable("build_dim.admin.help.apply"),
                Component.translatable("build_dim.admin.help.grid_remove_flow"),
                Component.translatable("build_dim.admin.help.stride_flow"),
                Component.translatable("build_dim.admin.help.clear_options"),
                Component.translatable("build_dim.admin.help.colors")
        );
    }

    /**
     * Parses trimmed text as an int, returning the fallback for null or non-numeric input.
     * Examples: " 12 " gives 12, "" gives the fallback, "-3" gives -3, which callers then clamp
     * into range.
     */
    private static int parseBoxString(String raw, int fallback) {
        if (raw == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Sends an action for the current selection and does nothing when there is none. A plot
     * selection sends the action with the plot index. CLEAR_OWNERSHIP is ignored for gaps. For a
     * gap, TELEPORT becomes GAP_TELEPORT and every other action becomes GAP_REGEN.
     */
    private void sendSel(PlotAdminAction action) {
        if (mapSelection.isNone()) {
            return;
        }
        // Teleports carry no options; every other action carries the packed clear checkboxes.
        int opts = (action == PlotAdminAction.TELEPORT) ? 0 : encodeClearOpts();
        if (mapSelection instanceof MapSelection.Plot p) {
            if (action == PlotAdminAction.CLEAR_OWNERSHIP || action == PlotAdminAction.FORCE_REGEN || action == PlotAdminAction.TELEPORT) {
                sendAdmin(action, p.index(), 0, 0, opts);
            }
            return;
        }
        if (action == PlotAdminAction.CLEAR_OWNERSHIP) {
            return;
        }
        if (mapSelection instanceof MapSelection.VerticalGap v) {
            // The first argument encodes the gap kind (0 vertical, 1 horizontal, 2 intersection),
            // followed by the gap's two coordinates.
            sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN, 0, v.betweenCol(), v.row(), opts);
        } else if (mapSelection instanceof MapSelection.HorizontalGap h) {
            sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN, 1, h.col(), h.betweenRow(), opts);
        } else if (mapSelection instanceof MapSelection.GapIntersection x) {
            sendAdmin(action == PlotAdminAction.TELEPORT ? PlotAdminAction.GAP_TELEPORT : PlotAdminAction.GAP_REGEN, 2, x.betweenCol(), x.betweenRow(), opts);
        }
    }

    /**
     * Bit 1 is set for including air and bit 2 for including the gap, so both checked gives 3 and
     * neither gives 0.
     */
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

    private int encodeClearOpts() {
        return packClearOpts(clearOptsIncludeAir, clearOptsIncludeGap);
    }

    /**
     * Drops the request silently when there is no connection. The action travels as its enum
     * ordinal, so reordering PlotAdminAction constants changes what the number means.
     */
    private void sendAdmin(PlotAdminAction action, int first, int second, int third, int options) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) {
            return;
        }
        mc.getConnection().send(new ServerboundCustomPayloadPacket(
                new PlotAdminActionPayload(action.ordinal(), first, second, third, options)
        ));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * An inner, non-static class, so each frame it reads the screen's live mapSelection and
     * snapshot. Selection changes show up without a rebuild. It draws lines downward from the top
     * of its bounds.
     */
    private final class SelectionSummaryWidget extends AbstractPlaceableWidget {
        @Override
        public void layout(int x, int y, int w, int h, LayoutContext ctx) {
            setBounds(x, y, w, h);
        }

        @Override
        public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
            Theme t = ctx.theme();
            Font f = ctx.font();
            int y = by;
            if (mapSelection.isNone()) {
                graphics.drawString(f, Component.translatable("build_dim.admin.none_selected"), bx, y, t.textPrimary(), false);
                return;
            }
            // A vertical gap is described by the labels of the plots on either side of it in the
            // same row: columns betweenCol and betweenCol+1.
            if (mapSelection instanceof MapSelection.VerticalGap v) {
                graphics.drawString(
                        f,
                        Component.translatable(
                                "build_dim.admin.gap.summary_vertical",
                                PlotLayout.label(v.betweenCol(), v.row()),
                                PlotLayout.label(v.betweenCol() + 1, v.row())
                        ),
                        bx,
                        y,
                        t.textPrimary(),
                        false
                );
                y += f.lineHeight + 2;
                graphics.drawString(f, Component.translatable("build_dim.admin.gap.summary_corridor"), bx, y, t.textSecondary(), false);
                return;
            }
            // A horizontal gap is described by the plots above and below it in the same column:
            // rows betweenRow and betweenRow+1.
            if (mapSelection instanceof MapSelection.HorizontalGap h) {
                graphics.drawString(
                        f,
                        Component.translatable(
                                "build_dim.admin.gap.summary_horizontal",
                                PlotLayout.label(h.col(), h.betweenRow()),
                                PlotLayout.label(h.col(), h.betweenRow() + 1)
                        ),
                        bx,
                        y,
                        t.textPrimary(),
                        false
                );
                y += f.lineHeight + 2;
                graphics.drawString(f, Component.translatable("build_dim.admin.gap.summary_corridor"), bx, y, t.textSecondary(), false);
                return;
            }
            // An intersection is described by the four plots around it, with each coordinate taken
            // at betweenCol or betweenCol+1 and at betweenRow or betweenRow+1.
            if (mapSelection instanceof MapSelection.GapIntersection x) {
                graphics.drawString(
                        f,
                        Component.translatable(
                                "build_dim.admin.gap.summary_intersection",
                                PlotLayout.label(x.betweenCol(), x.betweenRow()),
                                PlotLayout.label(x.betweenCol() + 1, x.betweenRow()),
                                PlotLayout.label(x.betweenCol(), x.betweenRow() + 1),
                                PlotLayout.label(x.betweenCol() + 1, x.betweenRow() + 1)
                        ),
                        bx,
                        y,
                        t.textPrimary(),
                        false
                );
                y += f.lineHeight + 2;
                graphics.drawString(f, Component.translatable("build_dim.admin.gap.summary_corridor"), bx, y, t.textSecondary(), false);
                return;
            }
            // Every other variant tested above has returned, so this cast relies on Plot being the
            // only remaining kind.
            MapSelection.Plot p = (MapSelection.Plot) mapSelection;
            // Guards against a selection older than the snapshot it is drawn with; an out-of-range
            // index is shown as nothing selected.
            if (p.index() < 0 || p.index() >= snapshot.cells().size()) {
                graphics.drawString(f, Component.translatable("build_dim.admin.none_selected"), bx, y, t.textPrimary(), false);
                return;
            }
            PlotAdminCell c = snapshot.cells().get(p.index());
            graphics.drawString(f, Component.literal(c.label() + "  (#" + p.index() + ")"), bx, y, t.textPrimary(), false);
            y += f.lineHeight + 4;
            String ownerLine = c.claimed()
                    ? "Owner: " + (c.ownerName().isEmpty() ? "—" : c.ownerName())
                    : "Unclaimed";
            graphics.drawString(f, Component.literal(ownerLine), bx, y, t.textPrimary(), false);
            y += f.lineHeight + 2;
            // A busy plot shows its percentage only when the toggle is on and the percentage is
            // not negative; otherwise it gets the short busy text. "Not initialized" is listed
            // only for claimed plots.
            List<String> flags = new ArrayList<>();
            if (c.busy()) {
                if (showJobProgressPercent() && c.jobProgressPercent() >= 0) {
                    flags.add(Component.translatable("build_dim.admin.busy_with_progress", c.jobProgressPercent()).getString());
                } else {
                    flags.add(Component.translatable("build_dim.admin.busy_short").getString());
                }
            }
            if (!c.initialized() && c.claimed()) {
                flags.add("Not initialized");
            }
            if (!flags.isEmpty()) {
                // The flags share one line, separated by " · ", in the accent colour; no line is
                // drawn when there are none.
                graphics.drawString(f, Component.literal(String.join(" · ", flags)), bx, y, t.accentHover(), false);
            }
        }
    }

    /**
     * Shows progress of an orphan clear from the snapshot. It draws nothing while the percentage
     * is negative, so its reserved row stays empty.
     */
    private final class OrphanClearBannerWidget extends AbstractPlaceableWidget {
        @Override
        public void layout(int x, int y, int w, int h, LayoutContext ctx) {
            setBounds(x, y, w, h);
        }

        @Override
        public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
            if (snapshot.orphanClearPercent() < 0) {
                return;
            }
            Theme t = ctx.theme();
            Font f = ctx.font();
            Component line = Component.translatable(
                    "build_dim.admin.orphan_clear_status",
                    snapshot.orphanClearPercent(),
                    snapshot.orphanClearVolumesRemaining()
            );
            // The text is centred vertically in the bounds, and the offset is never negative.
            // Example: height 14 and line height 9 give an offset of 2.
            graphics.drawString(
                    f,
                    line,
                    bx,
                    by + Math.max(0, (bh - f.lineHeight) / 2),
                    t.accentHover(),
                    false
            );
        }
    }
}
