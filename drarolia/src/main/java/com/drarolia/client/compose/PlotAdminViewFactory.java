/*
 * Builds the plot admin screen's layout: a split with the plot grid map on the left and a controls
 * column on the right, then an orphan banner and a footer, wrapped in a fill shell. The grid and
 * the selection summary both read from the PlotAdminGridHost passed in. The four numeric edit
 * boxes are bound to the screen's draft observables and returned with the root in DraftFields.
 * Buttons hand work to the screen: selection actions go through sendSel, grid and stride changes
 * through the begin methods, and refresh through sendAdmin. The claimed-plot count is computed
 * once from the snapshot during build.
 */
package com.drarolia.client.compose;

import com.drarolia.client.PlotAdminShellScreen;
import com.drarolia.client.gui.admin.PlotAdminGridHost;
import com.drarolia.client.widget.PlotAdminGridNode;
import com.drarolia.client.widget.PlotAdminOrphanBannerNode;
import com.drarolia.client.widget.PlotAdminSelectionSummaryNode;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminCell;
import com.dtmpro621.moderngui.framework.api.ModernScreenContext;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.descriptor.ActionDescriptor;
import com.dtmpro621.moderngui.framework.layout.ColumnLayout;
import com.dtmpro621.moderngui.framework.layout.FillColumnLayout;
import com.dtmpro621.moderngui.framework.layout.GallerySectionCard;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.layout.RowLayout;
import com.dtmpro621.moderngui.framework.layout.SplitLayout;
import com.dtmpro621.moderngui.framework.widget.ButtonNode;
import com.dtmpro621.moderngui.framework.widget.CheckboxNode;
import com.dtmpro621.moderngui.framework.widget.EditBoxNode;
import com.dtmpro621.moderngui.framework.widget.LabelNode;
import com.dtmpro621.moderngui.framework.widget.SpacerNode;
import com.dtmpro621.moderngui.state.Observable;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Builds the admin layout: map card + right-hand controls column + footer.
 */
public final class PlotAdminViewFactory {

    private final PlotAdminShellScreen screen;

    public PlotAdminViewFactory(PlotAdminShellScreen screen) {
        this.screen = screen;
    }

    /**
     * Result of build: the root to install plus the four draft edit boxes, already bound to the
     * screen's drafts, for the caller to keep.
     */
    public record DraftFields(
            GuiComponent root,
            EditBoxNode colsField,
            EditBoxNode rowsField,
            EditBoxNode chunkField,
            EditBoxNode gapField) {}

    public DraftFields build(ModernScreenContext ctx, PlotAdminGridHost host) {
        int gapMd = ctx.spacing().md();
        int gapSm = ctx.spacing().sm();

        // The map takes all spare space in its card and reads its cells and selection through
        // host.
        PlotAdminGridNode grid = new PlotAdminGridNode("admin_map", host);
        grid.withConstraints(LayoutConstraints.builder().grow(1f).build());

        GuiComponent mapCard = GallerySectionCard.create(
                "map_card",
                Component.translatable("build_dim.admin.map_title"),
                null,
                grid);

        // Max lengths cap what can be typed: four characters for columns and rows, two for plot
        // size and gap chunks.
        EditBoxNode colsField = draftField(ctx, "cols", screen.colsDraft(), 4, "build_dim.admin.cols.hint");
        EditBoxNode rowsField = draftField(ctx, "rows", screen.rowsDraft(), 4, "build_dim.admin.rows.hint");
        EditBoxNode chunkField = draftField(ctx, "chunk", screen.chunkDraft(), 2, "build_dim.admin.plot_chunks.hint");
        EditBoxNode gapField = draftField(ctx, "gap", screen.gapDraft(), 2, "build_dim.admin.gap_chunks.hint");

        // Each checkbox starts from the screen's current value and writes every toggle back
        // through the matching setter.
        CheckboxNode progressToggle = new CheckboxNode(
                "show_progress",
                Component.translatable("build_dim.admin.show_job_progress"),
                screen.showJobProgressUi(),
                v -> screen.setShowJobProgressUi(v));

        CheckboxNode clearAirToggle = new CheckboxNode(
                "clear_air",
                Component.translatable("build_dim.admin.clear_include_air"),
                screen.clearOptsIncludeAir(),
                v -> screen.setClearOptsIncludeAir(v));

        CheckboxNode clearGapToggle = new CheckboxNode(
                "clear_gap",
                Component.translatable("build_dim.admin.clear_include_gap"),
                screen.clearOptsIncludeGap(),
                v -> screen.setClearOptsIncludeGap(v));

        // Counts cells whose claimed flag is true; e.g. 3 claimed out of 12 cells passes (3, 12)
        // to the stats text. The long count is cast to int.
        int claimed = (int) screen.snapshot().cells().stream().filter(PlotAdminCell::claimed).count();
        Component stats = Component.translatable("build_dim.admin.stats_claimed", claimed,
                screen.snapshot().cells().size());

        PlotAdminSelectionSummaryNode selectionSummary = new PlotAdminSelectionSummaryNode(
                "selection_summary", host);

        // Each button sends its action for the current selection through sendSel; equal grow
        // factors split the row among the three.
        RowLayout actionRow1 = new RowLayout("actions_r1", gapSm, List.of(
                btn("tp_here", Component.translatable("build_dim.admin.tp_here"),
                                () -> screen.sendSel(PlotAdminAction.TELEPORT), ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn("clear_owner", Component.translatable("build_dim.admin.clear_owner"),
                                () -> screen.sendSel(PlotAdminAction.CLEAR_OWNERSHIP), ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn("force_regen", Component.translatable("build_dim.admin.force_regen"),
                                () -> screen.sendSel(PlotAdminAction.FORCE_REGEN), ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        // Regenerating unclaimed plots opens a popup first instead of sending an action straight
        // away.
        RowLayout actionRow2 = new RowLayout("actions_r2", gapSm, List.of(
                btn("regen_unclaimed", Component.translatable("build_dim.admin.regen_unclaimed"),
                                screen::openRegenUnclaimedPopup, ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        // Top to bottom: grid size inputs and apply, the three toggles, stride inputs and apply,
        // then stats, selection summary and the two action rows.
        ColumnLayout rightColumn = new ColumnLayout("admin_right", gapMd, List.of(
                sectionLabel("section_grid", Component.translatable("build_dim.admin.section_grid")),
                labeledRow(ctx, Component.translatable("build_dim.admin.cols"), colsField),
                labeledRow(ctx, Component.translatable("build_dim.admin.rows"), rowsField),
                btn("apply_grid", Component.translatable("build_dim.admin.apply_grid"),
                        screen::beginApplyGrid, ActionDescriptor.ActionStyle.PRIMARY),
                progressToggle,
                clearAirToggle,
                clearGapToggle,
                sectionLabel("section_stride", Component.translatable("build_dim.admin.section_stride")),
                labeledRow(ctx, Component.translatable("build_dim.admin.plot_chunks"), chunkField),
                labeledRow(ctx, Component.translatable("build_dim.admin.gap_chunks"), gapField),
                btn("apply_stride", Component.translatable("build_dim.admin.apply_stride"),
                        screen::beginApplyStride, ActionDescriptor.ActionStyle.PRIMARY),
                new LabelNode("stats", stats, false, false),
                selectionSummary,
                actionRow1,
                actionRow2));
        // grow 0 with a minimum width of 280 keeps the controls column from shrinking below that
        // width.
        rightColumn.withConstraints(LayoutConstraints.builder().grow(0f).minSize(280, -1).build());

        // Ratio 0.56 is passed for dividing the map card and the controls column; grow 1 lets the
        // split take the body's spare space.
        GuiComponent split = new SplitLayout("admin_split", 0.56, mapCard, rightColumn, true);
        split.withConstraints(LayoutConstraints.builder().grow(1f).build());

        // Receives a supplier of the snapshot rather than a value, so each call reads whatever
        // snapshot the screen holds at that moment.
        PlotAdminOrphanBannerNode orphanBanner = new PlotAdminOrphanBannerNode("orphan_banner", screen::snapshot);

        // Help is a small "?" button with a minimum size of 28 by 28. The spacer separates it from
        // refresh and done, and refresh sends REFRESH with zero for all four numbers.
        RowLayout footer = new RowLayout("admin_footer", gapMd, List.of(
                btn("help", Component.literal("?"), screen::openHelpPopup, ActionDescriptor.ActionStyle.GHOST)
                        .withConstraints(LayoutConstraints.builder().minSize(28, 28).build()),
                new SpacerNode("footer_spacer"),
                btn("refresh", Component.translatable("build_dim.admin.refresh_now"),
                        () -> screen.sendAdmin(PlotAdminAction.REFRESH, 0, 0, 0, 0), ActionDescriptor.ActionStyle.SECONDARY),
                btn("done", Component.translatable("gui.done"), screen::onClose, ActionDescriptor.ActionStyle.PRIMARY)));

        ColumnLayout body = new ColumnLayout("admin_body", gapMd, List.of(split, orphanBanner, footer));
        body.withConstraints(LayoutConstraints.builder().grow(1f).build());

        // The shell wraps the body column, which itself grows to fill.
        GuiComponent root = FillColumnLayout.shell("admin_root", body);
        return new DraftFields(root, colsField, rowsField, chunkField, gapField);
    }

    /**
     * Creates an edit box with the hint text, binds it to the draft observable, then caps its
     * length on the underlying edit box.
     */
    private static EditBoxNode draftField(
            ModernScreenContext ctx,
            String id,
            Observable<String> draft,
            int maxLen,
            String hintKey) {
        EditBoxNode field = new EditBoxNode(id, Component.translatable(hintKey));
        field.withConstraints(LayoutConstraints.builder().grow(1f).build());
        field.bind(draft);
        field.editBox().setMaxLength(maxLen);
        return field;
    }

    private static LabelNode sectionLabel(String id, Component text) {
        return new LabelNode(id, text, false, true);
    }

    private static GuiComponent labeledRow(ModernScreenContext ctx, Component label, EditBoxNode field) {
        // Ids come from the label's resolved text, so they follow the current language; e.g. text
        // "Cols" gives ids "Cols_lbl" and "row_Cols". Rows whose labels read the same would share
        // ids.
        LabelNode labelNode = new LabelNode(label.getString() + "_lbl", label, false, false);
        labelNode.withConstraints(LayoutConstraints.builder().minSize(132, -1).build());
        // Re-applies the grow 1 constraint that draftField already set on the field.
        field.withConstraints(LayoutConstraints.builder().grow(1f).build());
        return new RowLayout("row_" + label.getString(), ctx.spacing().sm(), List.of(labelNode, field));
    }

    private static ButtonNode btn(String id, Component label, Runnable onClick, ActionDescriptor.ActionStyle style) {
        return new ButtonNode(id, label, onClick, style);
    }
}
