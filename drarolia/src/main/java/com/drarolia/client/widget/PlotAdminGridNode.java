/*
 * Draws an admin map of plots in a grid, with gap strips between neighbouring plots and small
 * squares where gaps cross, scaled to fit the component and centred. All data comes from the host:
 * the applied snapshot (dimensions and cells), the preview dimensions, the current map selection
 * and the progress-percent toggle. geom turns these plus the current bounds into one scale and
 * origin, which renderSelf uses to paint and onMouseClicked uses to map a pixel back to layout
 * units. renderSelf also tracks the element under the mouse to build a tooltip. Clicks select an
 * element through the host, and a quick second click on the selected element clears it.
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
import com.dtmpro621.moderngui.framework.event.HitTarget;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class PlotAdminGridNode extends GuiComponent {
    /**
     * Time window for the second click of a deselecting double click; the check uses <=, so a gap
     * of exactly 450 ms still counts.
     */
    private static final int DOUBLE_CLICK_MS = 450;
    /**
     * ARGB colour with a full alpha byte, so selection outlines are drawn opaque.
     */
    private static final int SELECTION_OUTLINE = 0xFFE53935;

    private final PlotAdminGridHost host;
    /**
     * Time and target of the last click that changed the selection; together they let
     * onMouseClicked recognise a double click on the same element.
     */
    private long lastMapClickMs;
    private MapSelection lastMapClickHit = MapSelection.none();

    public PlotAdminGridNode(String id, PlotAdminGridHost host) {
        super(id);
        this.host = host;
        // Lets the node take spare space from its parent while keeping a minimum height of 160.
        withConstraints(LayoutConstraints.builder().grow(1.0f).minSize(-1, 160).build());
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        // Only stores the bounds; scale and origin are recomputed from bounds() on every render
        // and click, so they always follow the latest size and snapshot.
        applyLayout(available);
    }

    /**
     * Layout measured in chunk units: each plot is pwChunks square, gaps are gwChunks wide, and
     * wm/hm are the larger of the applied and preview counts, so the grid covers both.
     */
    private record LayoutGeom(
        float scale,
        int innerW,
        int innerH,
        int ox,
        int oy,
        int pwChunks,
        int gwChunks,
        int wm,
        int hm,
        int wc,
        int hc,
        int wp,
        int hp
    ) {
        /**
         * Distance from the start of one plot to the start of the next; with pwChunks 4 and
         * gwChunks 1 it is 5, so column 2 starts at 10.
         */
        float plotSpan() {
            return pwChunks + gwChunks;
        }
    }

    private LayoutGeom geom(int wc, int hc, int wp, int hp) {
        Bounds b = bounds();
        PlotAdminSnapshot snap = host.snapshot();
        // Taking the maximum means a preview larger than the applied grid widens the map, while a
        // smaller preview keeps the applied plots visible.
        int wm = Math.max(wc, wp);
        int hm = Math.max(hc, hp);
        int pw = snap.plotChunkSize();
        int gw = snap.gapChunks();
        // Total width is wm plots plus wm - 1 gaps; for wm 3, plot size 4 and gap 1 that is 12 + 2
        // = 14 units.
        float lw = wm * pw + (float) Math.max(0, wm - 1) * gw;
        float lh = hm * pw + (float) Math.max(0, hm - 1) * gw;
        // A zero or negative extent would make the scale divide by zero, so the fallback uses
        // scale 1 at the bounds' corner and forces a plot size of at least 1 so the span stays
        // positive.
        if (lw <= 0 || lh <= 0) {
            return new LayoutGeom(1f, b.width(), b.height(), b.x(), b.y(), Math.max(1, pw), gw, wm, hm, wc, hc, wp, hp);
        }
        // One uniform scale set by the tighter axis keeps plots square; for bounds 280x160 and a
        // 14x9 layout, scale is min(20, 17.78) = 17.78, giving innerW 249, innerH 160 and ox = x +
        // 15.
        float scale = Math.min(b.width() / lw, b.height() / lh);
        int innerW = Math.round(lw * scale);
        int innerH = Math.round(lh * scale);
        int ox = b.x() + (b.width() - innerW) / 2;
        int oy = b.y() + (b.height() - innerH) / 2;
        return new LayoutGeom(scale, innerW, innerH, ox, oy, pw, gw, wm, hm, wc, hc, wp, hp);
    }

    /**
     * One-pixel frame drawn just inside the rectangle.
     */
    private static void drawBorder(GuiGraphics graphics, int cx, int cy, int cw, int ch, int border) {
        graphics.fill(cx, cy, cx + cw, cy + 1, border);
        graphics.fill(cx, cy + ch - 1, cx + cw, cy + ch, border);
        graphics.fill(cx, cy, cx + 1, cy + ch, border);
        graphics.fill(cx + cw - 1, cy, cx + cw, cy + ch, border);
    }

    /**
     * Thickness is clamped to 1..8; the top and bottom bars span the full width and the side bars
     * fill only between them, so no pixel is painted twice.
     */
    private static void drawSelectionOutline(GuiGraphics graphics, int cx, int cy, int cw, int ch, int thickness) {
        int t = Mth.clamp(thickness, 1, 8);
        int x1 = cx + cw;
        int y1 = cy + ch;
        graphics.fill(cx, cy, x1, cy + t, SELECTION_OUTLINE);
        graphics.fill(cx, y1 - t, x1, y1, SELECTION_OUTLINE);
        graphics.fill(cx, cy + t, cx + t, y1 - t, SELECTION_OUTLINE);
        graphics.fill(x1 - t, cy + t, x1, y1 - t, SELECTION_OUTLINE);
    }

    private static void drawCellLabel(
        Font font,
        GuiGraphics graphics,
        ThemeTokens t,
        int cw,
        int ch,
        int cx,
        int cy,
        String label
    ) {
        // Cells smaller than 10 pixels on either side get no label; longer labels are cut to their
        // first four characters.
        if (cw < 10 || ch < 10) {
            return;
        }
        String shortLabel = label.length() > 4 ? label.substring(0, 4) : label;
        graphics.drawString(font, shortLabel, cx + 2, cy + 2, t.textPrimary(), false);
    }

    private static void drawProgressOnCell(
        PlotAdminGridHost host,
        Font font,
        GuiGraphics graphics,
        ThemeTokens t,
        int cw,
        int ch,
        int cx,
        int cy,
        PlotAdminCell c
    ) {
        // The percentage appears only with the host toggle on, a busy cell, a non-negative value
        // and a cell of at least 16 pixels each way.
        if (!host.showJobProgressPercent() || !c.busy() || c.jobProgressPercent() < 0 || cw < 16 || ch < 16) {
            return;
        }
        String s = c.jobProgressPercent() + "%";
        // Right- and bottom-aligned with a two-pixel margin, so it does not overlap the top-left
        // label on cells large enough to draw it.
        int tx = cx + cw - font.width(s) - 2;
        int ty = cy + ch - font.lineHeight - 2;
        graphics.drawString(font, s, tx, ty, t.chartColor(1), false);
    }

    /**
     * Reads the host's current selection and compares it with one element: a plot when plotIndex
     * is non-negative, otherwise a vertical or horizontal gap according to the flags; the
     * coordinates for the other kinds are ignored, so callers pass zeros for them.
     */
    private boolean matchesSelection(MapSelection sel, int plotIndex, int betweenColV, int rowV, int colH, int betweenRowH, boolean isVertGap, boolean isHorzGap) {
        MapSelection cur = host.mapSelection();
        if (plotIndex >= 0 && cur instanceof MapSelection.Plot p) {
            return p.index() == plotIndex;
        }
        if (isVertGap && cur instanceof MapSelection.VerticalGap v) {
            return v.betweenCol() == betweenColV && v.row() == rowV;
        }
        if (isHorzGap && cur instanceof MapSelection.HorizontalGap h) {
            return h.col() == colH && h.betweenRow() == betweenRowH;
        }
        return false;
    }

    /**
     * Same check for the square where a gap column and a gap row cross.
     */
    private boolean matchesGapIntersection(int betweenCol, int betweenRow) {
        return host.mapSelection() instanceof MapSelection.GapIntersection g
            && g.betweenCol() == betweenCol && g.betweenRow() == betweenRow;
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        ThemeTokens t = ctx.theme();
        Font font = ctx.font();
        int mouseX = ctx.mouseX();
        int mouseY = ctx.mouseY();
        PlotAdminSnapshot snap = host.snapshot();
        int wc = snap.plotsWide();
        int hc = snap.plotsHigh();
        int wp = host.previewPlotsWide();
        int hp = host.previewPlotsHigh();
        // Nothing is drawn while the applied grid is empty, even if a preview size is set.
        if (wc <= 0 || hc <= 0) {
            return;
        }
        LayoutGeom g = geom(wc, hc, wp, hp);
        float span = g.plotSpan();
        MapSelection hovered = MapSelection.none();
        Component hoverTipTitle = null;
        Component hoverTipExtra = null;
        Component gapHoverTip = null;
        boolean hoverRemovalPlot = false;

        // These colours get reduced alpha, but fills OR them with 0xFF000000, which makes the fill
        // opaque; only the borders keep their translucency.
        int gapVertFill = ThemeTokens.withAlpha(t.borderSubtle(), 0.82f);
        int gapVertBorder = ThemeTokens.withAlpha(t.textSecondary(), 0.38f);
        int gapHorzFill = ThemeTokens.withAlpha(t.surfaceElevated(), 0.58f);
        int gapHorzBorder = ThemeTokens.withAlpha(t.borderSubtle(), 0.88f);

        // One vertical gap for each pair of neighbouring columns in every row, starting after the
        // plot; with plot size 4 and gap 1, gaps sit at x 4..5 and 9..10.
        if (g.gwChunks > 0) {
            for (int row = 0; row < g.hm; row++) {
                for (int between = 0; between < g.wm - 1; between++) {
                    float x0f = between * span + g.pwChunks;
                    float y0f = row * span;
                    int gx = g.ox + Math.round(x0f * g.scale);
                    int gy = g.oy + Math.round(y0f * g.scale);
                    // Sizes have a minimum of 2 pixels so gaps stay visible at small scales;
                    // positions and sizes are rounded separately, so neighbours can overlap or
                    // leave a one-pixel seam.
                    int gwPx = Math.max(2, Math.round(g.gwChunks * g.scale));
                    int ghPx = Math.max(2, Math.round(g.pwChunks * g.scale));
                    boolean sel = matchesSelection(host.mapSelection(), -1, between, row, 0, 0, true, false);
                    graphics.fill(gx, gy, gx + gwPx, gy + ghPx, 0xFF000000 | gapVertFill);
                    if (!sel) {
                        drawBorder(graphics, gx, gy, gwPx, ghPx, gapVertBorder);
                    } else {
                        drawSelectionOutline(graphics, gx, gy, gwPx, ghPx, 3);
                    }
                    if (gwPx >= 14 && ghPx >= 12) {
                        graphics.drawString(font, "|", gx + gwPx / 2 - 2, gy + 2, t.textSecondary(), false);
                    }
                    if (mouseX >= gx && mouseX < gx + gwPx && mouseY >= gy && mouseY < gy + ghPx) {
                        // Gaps that exist only because of the preview cannot be selected; they
                        // show a preview-only tooltip and leave the hover selection as it was.
                        if (between < wc - 1 && row < hc) {
                            hovered = new MapSelection.VerticalGap(between, row);
                            gapHoverTip = Component.translatable(
                                "build_dim.admin.gap.tooltip_vertical",
                                PlotLayout.label(between, row),
                                PlotLayout.label(between + 1, row)
                            );
                        } else {
                            gapHoverTip = Component.translatable("build_dim.admin.gap.tooltip_preview_only");
                        }
                    }
                }
            }
        }
        if (g.gwChunks > 0) {
            // Horizontal gaps mirror the vertical pass: one below each row except the last, for
            // every column, as wide as a plot.
            for (int between = 0; between < g.hm - 1; between++) {
                for (int col = 0; col < g.wm; col++) {
                    float x0f = col * span;
                    float y0f = between * span + g.pwChunks;
                    int gx = g.ox + Math.round(x0f * g.scale);
                    int gy = g.oy + Math.round(y0f * g.scale);
                    int gwPx = Math.max(2, Math.round(g.pwChunks * g.scale));
                    int ghPx = Math.max(2, Math.round(g.gwChunks * g.scale));
                    boolean sel = matchesSelection(host.mapSelection(), -1, 0, 0, col, between, false, true);
                    graphics.fill(gx, gy, gx + gwPx, gy + ghPx, 0xFF000000 | gapHorzFill);
                    if (!sel) {
                        drawBorder(graphics, gx, gy, gwPx, ghPx, gapHorzBorder);
                    } else {
                        drawSelectionOutline(graphics, gx, gy, gwPx, ghPx, 3);
                    }
                    if (gwPx >= 14 && ghPx >= 12) {
                        graphics.drawString(font, "—", gx + 2, gy + ghPx / 2 - font.lineHeight / 2, t.textSecondary(), false);
                    }
                    if (mouseX >= gx && mouseX < gx + gwPx && mouseY >= gy && mouseY < gy + ghPx) {
                        // A horizontal gap is selectable only when the column and both rows it
                        // separates lie in the applied grid.
                        if (col < wc && between < hc - 1) {
                            hovered = new MapSelection.HorizontalGap(col, between);
                            gapHoverTip = Component.translatable(
                                "build_dim.admin.gap.tooltip_horizontal",
                                PlotLayout.label(col, between),
                                PlotLayout.label(col, between + 1)
                            );
                        } else {
                            gapHoverTip = Component.translatable("build_dim.admin.gap.tooltip_preview_only");
                        }
                    }
                }
            }
        }

        // Each grid position falls into one of three cases: applied and kept by the preview,
        // applied but outside the preview (marked for removal), or preview-only (a ghost of a plot
        // not yet created).
        for (int row = 0; row < g.hm; row++) {
            for (int col = 0; col < g.wm; col++) {
                float x0f = col * span;
                float y0f = row * span;
                int px = g.ox + Math.round(x0f * g.scale);
                int py = g.oy + Math.round(y0f * g.scale);
                int pwPx = Math.max(4, Math.round(g.pwChunks * g.scale));
                int phPx = Math.max(4, Math.round(g.pwChunks * g.scale));
                boolean inApplied = col < wc && row < hc;
                boolean inPreview = col < wp && row < hp;
                if (inApplied || inPreview) {
                    // The index uses the applied width, matching resolveHit; it is only used when
                    // the position lies in the applied grid, so for wc 3, row 1 col 2 gives 5.
                    int idx = row * wc + col;
                    boolean selPlot = inApplied && matchesSelection(host.mapSelection(), idx, 0, 0, 0, 0, false, false);
                    if (inApplied && inPreview) {
                        // Expects cells in row-major order with at least wc * hc entries.
                        PlotAdminCell c = snap.cells().get(idx);
                        int fill = c.claimed()
                            ? ThemeTokens.withAlpha(t.success(), 0.48f)
                            : ThemeTokens.withAlpha(t.surfaceElevated(), 0.92f);
                        graphics.fill(px, py, px + pwPx, py + phPx, 0xFF000000 | fill);
                        int border = c.busy() ? t.chartColor(1) : t.borderSubtle();
                        if (!selPlot) {
                            drawBorder(graphics, px, py, pwPx, phPx, border);
                        } else {
                            drawSelectionOutline(graphics, px, py, pwPx, phPx, 3);
                        }
                        drawCellLabel(font, graphics, t, pwPx, phPx, px, py, c.label());
                        drawProgressOnCell(host, font, graphics, t, pwPx, phPx, px, py, c);
                        if (mouseX >= px && mouseX < px + pwPx && mouseY >= py && mouseY < py + phPx) {
                            hovered = new MapSelection.Plot(idx);
                            // Marks whether the hovered plot is one the preview would remove,
                            // which adds a removal hint to the tooltip.
                            hoverRemovalPlot = false;
                        }
                    } else if (inApplied && !inPreview) {
                        // Applied plot that the preview would remove
                        PlotAdminCell c = snap.cells().get(idx);
                        int fill = c.claimed()
                            ? ThemeTokens.withAlpha(t.success(), 0.48f)
                            : ThemeTokens.withAlpha(t.surfaceElevated(), 0.92f);
                        graphics.fill(px, py, px + pwPx, py + phPx, 0xFF000000 | fill);
                        // Translucent danger overlay on top of the opaque fill; no alpha is forced
                        // here, so the claim colour still shows through.
                        graphics.fill(px, py, px + pwPx, py + phPx, ThemeTokens.withAlpha(t.danger(), 0.38f));
                        // Busy cells keep the progress colour as their border, so busy status
                        // stays visible on plots marked for removal.
                        int border = c.busy() ? t.chartColor(1) : t.danger();
                        if (!selPlot) {
                            drawBorder(graphics, px, py, pwPx, phPx, border);
                        } else {
                            drawSelectionOutline(graphics, px, py, pwPx, phPx, 3);
                        }
                        drawCellLabel(font, graphics, t, pwPx, phPx, px, py, c.label());
                        drawProgressOnCell(host, font, graphics, t, pwPx, phPx, px, py, c);
                        if (mouseX >= px && mouseX < px + pwPx && mouseY >= py && mouseY < py + phPx) {
                            hovered = new MapSelection.Plot(idx);
                            hoverRemovalPlot = true;
                        }
                    } else {
                        // Preview-only plot that does not exist yet
                        int ghostFill = ThemeTokens.withAlpha(t.success(), 0.18f);
                        graphics.fill(px, py, px + pwPx, py + phPx, 0xFF000000 | ghostFill);
                        drawBorder(graphics, px, py, pwPx, phPx, ThemeTokens.withAlpha(t.success(), 0.65f));
                        String ghostLabel = PlotLayout.label(col, row);
                        drawCellLabel(font, graphics, t, pwPx, phPx, px, py, ghostLabel);
                        if (mouseX >= px && mouseX < px + pwPx && mouseY >= py && mouseY < py + phPx) {
                            // Clears any gap tooltip set in the earlier passes, so the ghost's own
                            // tooltip is the one shown.
                            hovered = MapSelection.none();
                            gapHoverTip = null;
                            hoverTipTitle = Component.literal(ghostLabel);
                            hoverTipExtra = Component.translatable("build_dim.admin.preview_expand_hint");
                        }
                    }
                }
            }
        }

        // Intersections are drawn last so they sit on top of the ends of the crossing gap strips.
        if (g.gwChunks > 0) {
            int ixRgb = ThemeTokens.withAlpha(t.chartColor(1), 0.22f);
            int ixBorder = ThemeTokens.withAlpha(t.chartColor(1), 0.48f);
            for (int br = 0; br < g.hm - 1; br++) {
                for (int bc = 0; bc < g.wm - 1; bc++) {
                    float x0f = bc * span + g.pwChunks;
                    float y0f = br * span + g.pwChunks;
                    int ix = g.ox + Math.round(x0f * g.scale);
                    int iy = g.oy + Math.round(y0f * g.scale);
                    int iw = Math.max(2, Math.round(g.gwChunks * g.scale));
                    int ih = Math.max(2, Math.round(g.gwChunks * g.scale));
                    boolean sel = matchesGapIntersection(bc, br);
                    graphics.fill(ix, iy, ix + iw, iy + ih, 0xFF000000 | ixRgb);
                    if (!sel) {
                        drawBorder(graphics, ix, iy, iw, ih, ixBorder);
                    } else {
                        drawSelectionOutline(graphics, ix, iy, iw, ih, 3);
                    }
                    if (iw >= 10 && ih >= 10) {
                        graphics.drawString(font, "+", ix + iw / 2 - 2, iy + ih / 2 - font.lineHeight / 2, t.textSecondary(), false);
                    }
                    if (mouseX >= ix && mouseX < ix + iw && mouseY >= iy && mouseY < iy + ih) {
                        // Only squares surrounded by four applied plots are selectable; the
                        // tooltip names those four plots.
                        if (bc < wc - 1 && br < hc - 1) {
                            hovered = new MapSelection.GapIntersection(bc, br);
                            gapHoverTip = Component.translatable(
                                "build_dim.admin.gap.tooltip_intersection",
                                PlotLayout.label(bc, br),
                                PlotLayout.label(bc + 1, br),
                                PlotLayout.label(bc, br + 1),
                                PlotLayout.label(bc + 1, br + 1)
                            );
                        } else {
                            gapHoverTip = Component.translatable("build_dim.admin.gap.tooltip_preview_only");
                        }
                    }
                }
            }
        }

        // Tooltip priority: a hovered applied plot, then a gap or intersection message, then a
        // ghost plot. The index is bounds-checked against the cell list before it is read.
        if (hovered instanceof MapSelection.Plot plotSel
            && plotSel.index() >= 0
            && plotSel.index() < snap.cells().size()) {
            PlotAdminCell c = snap.cells().get(plotSel.index());
            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal(c.label() + " (#" + plotSel.index() + ")"));
            if (hoverRemovalPlot) {
                tip.add(Component.translatable("build_dim.admin.preview_remove_hint"));
            }
            tip.add(Component.literal(
                c.claimed()
                    ? "Owner: " + (c.ownerName().isEmpty() ? "?" : c.ownerName())
                    : "Available"
            ));
            if (c.busy()) {
                tip.add(Component.translatable("build_dim.admin.tooltip_busy_live"));
                if (host.showJobProgressPercent() && c.jobProgressPercent() >= 0) {
                    tip.add(Component.translatable("build_dim.admin.tooltip_progress_pct", c.jobProgressPercent()));
                }
            }
            // The not-initialized line is added only for claimed plots.
            if (!c.initialized() && c.claimed()) {
                tip.add(Component.literal("Not initialized"));
            }
            tip.add(Component.translatable("build_dim.admin.map.double_click_deselect"));
            showHoverTooltip(ctx, tip);
        } else if (gapHoverTip != null) {
            List<Component> tip = new ArrayList<>();
            tip.add(gapHoverTip);
            // The actions hint is added only when the hovered gap is selectable, not for
            // preview-only messages.
            if (hovered instanceof MapSelection.VerticalGap
                || hovered instanceof MapSelection.HorizontalGap
                || hovered instanceof MapSelection.GapIntersection) {
                tip.add(Component.translatable("build_dim.admin.gap.actions_hint"));
            }
            showHoverTooltip(ctx, tip);
        } else if (hoverTipExtra != null && hoverTipTitle != null) {
            showHoverTooltip(ctx, List.of(hoverTipTitle, hoverTipExtra));
        }
    }

    @Override
    public boolean hitTest(GuiContext ctx, int mouseX, int mouseY, List<HitTarget> out) {
        // Takes hits anywhere in its bounds, including the margins around the centred map;
        // onMouseClicked returns false for clicks there.
        if (!isVisible() || !bounds().contains(mouseX, mouseY)) {
            return false;
        }
        out.add(new HitTarget(this, zIndex()));
        return true;
    }

    @Override
    protected boolean isInteractive() {
        return isVisible();
    }

    // Intersections are checked before straight gap segments, and gaps before plots.
    private MapSelection resolveHit(LayoutGeom g, float span, float lx, float ly, int wc, int hc) {
        // Works in layout chunk units with half-open ranges, and only within the applied wc x hc
        // grid, so preview-only areas return none.
        if (g.gwChunks > 0) {
            for (int br = 0; br < hc - 1; br++) {
                for (int bc = 0; bc < wc - 1; bc++) {
                    double x0 = bc * span + g.pwChunks;
                    double x1 = x0 + g.gwChunks;
                    double y0 = br * span + g.pwChunks;
                    double y1 = y0 + g.gwChunks;
                    if (lx >= x0 && lx < x1 && ly >= y0 && ly < y1) {
                        return new MapSelection.GapIntersection(bc, br);
                    }
                }
            }
            for (int row = 0; row < hc; row++) {
                for (int between = 0; between < wc - 1; between++) {
                    double x0 = between * span + g.pwChunks;
                    double x1 = x0 + g.gwChunks;
                    double y0 = row * span;
                    double y1 = y0 + g.pwChunks;
                    if (lx >= x0 && lx < x1 && ly >= y0 && ly < y1) {
                        return new MapSelection.VerticalGap(between, row);
                    }
                }
            }
            for (int between = 0; between < hc - 1; between++) {
                for (int col = 0; col < wc; col++) {
                    double x0 = col * span;
                    double x1 = x0 + g.pwChunks;
                    double y0 = between * span + g.pwChunks;
                    double y1 = y0 + g.gwChunks;
                    if (lx >= x0 && lx < x1 && ly >= y0 && ly < y1) {
                        return new MapSelection.HorizontalGap(col, between);
                    }
                }
            }
        }
        // Finds the plot cell by dividing by the span, then checks that the point is inside the
        // plot rather than the gap after it. With span 5 and plot size 4, lx 13.2 gives column 2
        // (10 to 14, a hit), while lx 14.5 falls in the gap and returns none.
        int col = Mth.floor(lx / span);
        int row = Mth.floor(ly / span);
        if (col < 0 || col >= wc || row < 0 || row >= hc) {
            return MapSelection.none();
        }
        double px0 = col * span;
        double px1 = px0 + g.pwChunks;
        double py0 = row * span;
        double py1 = py0 + g.pwChunks;
        if (lx >= px0 && lx < px1 && ly >= py0 && ly < py1) {
            return new MapSelection.Plot(row * wc + col);
        }
        return MapSelection.none();
    }

    @Override
    public boolean onMouseClicked(GuiContext ctx, double mouseX, double mouseY, int button) {
        // Only the primary button selects; other buttons pass through.
        if (button != 0) {
            return false;
        }
        PlotAdminSnapshot snap = host.snapshot();
        int wc = snap.plotsWide();
        int hc = snap.plotsHigh();
        int wp = host.previewPlotsWide();
        int hp = host.previewPlotsHigh();
        if (wc <= 0 || hc <= 0) {
            return false;
        }
        // Recomputes the same geometry as rendering, so a click maps onto the element drawn under
        // it.
        LayoutGeom g = geom(wc, hc, wp, hp);
        float span = g.plotSpan();
        int mx = (int) mouseX;
        int my = (int) mouseY;
        // Clicks in the margins outside the scaled map are ignored.
        if (mx < g.ox || my < g.oy || mx >= g.ox + g.innerW || my >= g.oy + g.innerH) {
            return false;
        }
        // Converts pixels to layout units; with ox 15 and scale 17.78, mouse x 250 gives (250 -
        // 15) / 17.78 = 13.2.
        float lx = (mx - g.ox) / g.scale;
        float ly = (my - g.oy) / g.scale;
        MapSelection hit = resolveHit(g, span, lx, ly, wc, hc);
        if (hit.isNone()) {
            return false;
        }
        long now = System.currentTimeMillis();
        MapSelection cur = host.mapSelection();
        // Double click on the current selection clears it
        if (!cur.isNone() && cur.equals(hit) && hit.equals(lastMapClickHit) && now - lastMapClickMs <= DOUBLE_CLICK_MS) {
            host.selectMap(MapSelection.none());
            host.onMapSelectionChanged();
            lastMapClickMs = 0;
            lastMapClickHit = MapSelection.none();
            return true;
        }
        // Stores the selection before notifying, so the host's change handler reads the new value.
        host.selectMap(hit);
        host.onMapSelectionChanged();
        lastMapClickMs = now;
        lastMapClickHit = hit;
        return true;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        PlotAdminSnapshot snap = host.snapshot();
        int wc = snap.plotsWide();
        int hc = snap.plotsHigh();
        int wp = host.previewPlotsWide();
        int hp = host.previewPlotsHigh();
        // Preferred width is the offered maximum, otherwise the constraint's minimum width,
        // otherwise a scaled default of 320.
        int innerWidth = maxWidth > 0 ? maxWidth : lc.minWidth() >= 0 ? lc.minWidth() : ctx.spacing(320);
        if (wc <= 0 || hc <= 0) {
            // An empty applied grid asks only for a small placeholder height.
            return Size.of(innerWidth, ctx.spacing(40));
        }
        int wm = Math.max(wc, wp);
        int hm = Math.max(hc, hp);
        int pw = snap.plotChunkSize();
        int gw = snap.gapChunks();
        float lw = wm * pw + (float) Math.max(0, wm - 1) * gw;
        float lh = hm * pw + (float) Math.max(0, hm - 1) * gw;
        // Uses the same layout arithmetic as geom, but with a width of at least spacing(120) and a
        // height target of spacing(280); the scaled height plus spacing(8) is then clamped between
        // spacing(160) and spacing(520).
        float scale = Math.min(Math.max(innerWidth, ctx.spacing(120)) / lw, ctx.spacing(280) / lh);
        int h = Math.round(lh * scale) + ctx.spacing(8);
        h = Mth.clamp(h, ctx.spacing(160), ctx.spacing(520));
        return Size.of(innerWidth, h);
    }
}
