/*
 * Draws a text summary of the host's current map selection: a "none selected" line, a corridor
 * description for the three kinds of gap between plots, or details for a single plot. Selection
 * and snapshot are read from the host on every render and nothing is cached, so the text follows
 * the host's state frame by frame. Gap summaries name the neighbouring plots through
 * PlotLayout.label, while a plot selection reads its cell from the snapshot by index and shows its
 * label, owner and status flags.
 */
package com.drarolia.client.widget;

import com.drarolia.client.gui.admin.MapSelection;
import com.drarolia.client.gui.admin.PlotAdminGridHost;
import com.drarolia.network.PlotAdminCell;
import com.drarolia.network.PlotAdminSnapshot;
import com.drarolia.plot.PlotLayout;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PlotAdminSelectionSummaryNode extends GuiComponent {

    private final PlotAdminGridHost host;

    public PlotAdminSelectionSummaryNode(String id, PlotAdminGridHost host) {
        super(id);
        this.host = host;
        withConstraints(LayoutConstraints.builder().minSize(-1, 56).build());
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        // Height is the larger of a scaled 56 and any set minimum height, so it never falls below
        // the scaled base.
        return Size.of(maxWidth > 0 ? maxWidth : ctx.spacing(200),
                Math.max(ctx.spacing(56), lc.minHeight() >= 0 ? lc.minHeight() : 0));
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        ThemeTokens t = ctx.theme();
        Font font = ctx.font();
        MapSelection selection = host.mapSelection();
        // The snapshot is only used in the plot branch; gap summaries do not touch it.
        PlotAdminSnapshot snap = host.snapshot();

        // y moves down one text line at a time, with a 2 px gap between lines and 4 px after a
        // plot title.
        int y = b.y();
        if (selection.isNone()) {
            graphics.drawString(font, Component.translatable("build_dim.admin.none_selected"),
                    b.x(), y, t.textPrimary(), false);
            return;
        }
        // A vertical gap lies between columns betweenCol and betweenCol + 1 in one row, e.g.
        // betweenCol 2 in row 0 names plots (2, 0) and (3, 0).
        if (selection instanceof MapSelection.VerticalGap v) {
            graphics.drawString(font,
                    Component.translatable("build_dim.admin.gap.summary_vertical",
                            PlotLayout.label(v.betweenCol(), v.row()),
                            PlotLayout.label(v.betweenCol() + 1, v.row())),
                    b.x(), y, t.textPrimary(), false);
            y += font.lineHeight + 2;
            graphics.drawString(font, Component.translatable("build_dim.admin.gap.summary_corridor"),
                    b.x(), y, t.textSecondary(), false);
            return;
        }
        // A horizontal gap lies between rows betweenRow and betweenRow + 1 in the same column.
        if (selection instanceof MapSelection.HorizontalGap h) {
            graphics.drawString(font,
                    Component.translatable("build_dim.admin.gap.summary_horizontal",
                            PlotLayout.label(h.col(), h.betweenRow()),
                            PlotLayout.label(h.col(), h.betweenRow() + 1)),
                    b.x(), y, t.textPrimary(), false);
            y += font.lineHeight + 2;
            graphics.drawString(font, Component.translatable("build_dim.admin.gap.summary_corridor"),
                    b.x(), y, t.textSecondary(), false);
            return;
        }
        // An intersection touches four plots, named in the order top-left, top-right, bottom-left,
        // bottom-right by column and row.
        if (selection instanceof MapSelection.GapIntersection x) {
            graphics.drawString(font,
                    Component.translatable("build_dim.admin.gap.summary_intersection",
                            PlotLayout.label(x.betweenCol(), x.betweenRow()),
                            PlotLayout.label(x.betweenCol() + 1, x.betweenRow()),
                            PlotLayout.label(x.betweenCol(), x.betweenRow() + 1),
                            PlotLayout.label(x.betweenCol() + 1, x.betweenRow() + 1)),
                    b.x(), y, t.textPrimary(), false);
            y += font.lineHeight + 2;
            graphics.drawString(font, Component.translatable("build_dim.admin.gap.summary_corridor"),
                    b.x(), y, t.textSecondary(), false);
            return;
        }

        // Any other selection type draws nothing.
        if (!(selection instanceof MapSelection.Plot p)) {
            return;
        }
        // An index with no cell in the current snapshot falls back to the "none selected" text
        // instead of reading past the list.
        if (p.index() < 0 || p.index() >= snap.cells().size()) {
            graphics.drawString(font, Component.translatable("build_dim.admin.none_selected"),
                    b.x(), y, t.textPrimary(), false);
            return;
        }

        PlotAdminCell cell = snap.cells().get(p.index());
        // Shows the plot label followed by its index, e.g. a label and "  (#5)".
        graphics.drawString(font, Component.literal(cell.label() + "  (#" + p.index() + ")"),
                b.x(), y, t.textPrimary(), false);
        y += font.lineHeight + 4;

        // A claimed plot with an empty owner name shows a dash; unclaimed plots show no owner at
        // all.
        String ownerLine = cell.claimed()
                ? "Owner: " + (cell.ownerName().isEmpty() ? "—" : cell.ownerName())
                : "Unclaimed";
        graphics.drawString(font, Component.literal(ownerLine), b.x(), y, t.textPrimary(), false);
        y += font.lineHeight + 2;

        List<String> flags = new ArrayList<>();
        if (cell.busy()) {
            // The percent is shown only when the host enables it and the cell reports a
            // non-negative value; otherwise a short busy label is used.
            if (host.showJobProgressPercent() && cell.jobProgressPercent() >= 0) {
                flags.add(Component.translatable("build_dim.admin.busy_with_progress",
                        cell.jobProgressPercent()).getString());
            } else {
                flags.add(Component.translatable("build_dim.admin.busy_short").getString());
            }
        }
        // "Not initialized" is flagged only for claimed plots.
        if (!cell.initialized() && cell.claimed()) {
            flags.add("Not initialized");
        }
        // Flags are joined with a middle dot on one line, and the line is skipped when no flag
        // applies.
        if (!flags.isEmpty()) {
            graphics.drawString(font, Component.literal(String.join(" · ", flags)),
                    b.x(), y, t.accentHover(), false);
        }
    }
}
