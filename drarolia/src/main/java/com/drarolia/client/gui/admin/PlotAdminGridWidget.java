/*
 * Draws an admin map of plots laid out on a grid, with gap strips between neighbouring plots and
 * the squares where those strips cross, and turns left clicks on it into map selections held by
 * the host. On each frame and each click, render and mouseClicked read the host's snapshot and
 * preview size and build a LayoutGeom. The LayoutGeom scales the grid's extent in chunks to fit
 * the widget bounds and centres it. The drawn grid covers the larger of the applied and preview
 * sizes: cells only in the preview appear as ghosts, and applied cells outside the preview get a
 * removal tint. Clicks resolve only within the applied grid. Selection lives in the host; the
 * widget keeps only the last click's target and time, so that a quick repeat click can clear the
 * selection.
 */
package com.drarolia.client.gui.admin;

import com.drarolia.network.PlotAdminCell;
import com.drarolia.network.PlotAdminSnapshot;
import com.drarolia.plot.PlotLayout;
import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.client.gui.layout.SpacingToken;
import com.dtmpro621.moderngui.client.gui.theme.Theme;
import com.dtmpro621.moderngui.client.gui.widget.AbstractPlaceableWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Plot grid + tile gaps + preview ghost cells. */
public final class PlotAdminGridWidget extends AbstractPlaceableWidget implements GuiInteraction {
	/**
	 * Two left clicks on the same selected target, no more than this many milliseconds apart,
	 * clear the selection instead of selecting it again.
	 */
	private static final int DOUBLE_CLICK_MS = 450;

	/**
	 * Supplies the snapshot, preview dimensions, progress setting and current selection, and
	 * receives selectMap calls; every layout and hit computation reads from it afresh.
	 */
	private final PlotAdminGridHost host;
	/**
	 * Time and target of the last click that selected something; with DOUBLE_CLICK_MS they detect
	 * a repeat click, and both are reset after a deselect.
	 */
	private long lastMapClickMs;
	private MapSelection lastMapClickHit = MapSelection.none();

	public PlotAdminGridWidget(PlotAdminGridHost host) {
		this.host = host;
	}

	@Override
	public void layout(int x, int y, int w, int h, LayoutContext ctx) {
		// Only the bounds are stored; the grid geometry is derived from them at each render and
		// click, so a resize needs no extra step.
		setBounds(x, y, w, h);
	}

	/**
	 * Grid geometry in two units: ox, oy, innerW and innerH are screen pixels, while positions are
	 * computed in chunks and multiplied by scale. wm and hm are the drawn columns and rows, the
	 * larger of the applied (wc, hc) and preview (wp, hp) counts.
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
			int hp) {
		/**
		 * Distance in chunks from one plot's start to the next along either axis, one plot plus
		 * one gap; with 4-chunk plots and 1-chunk gaps, column 2 starts at 10.
		 */
		float plotSpan() {
			return pwChunks + gwChunks;
		}
	}

	/**
	 * The extent is wm plots plus wm - 1 gaps wide, and likewise tall; 3 columns of 4-chunk plots
	 * with 1-chunk gaps give 14. The scale is the smaller fit ratio, so a 14x14 extent in a
	 * 140x100 box gets about 7.14, a 100-pixel square centred 20 pixels in from each side.
	 */
	private LayoutGeom geom(final int wc, final int hc, final int wp, final int hp) {
		final PlotAdminSnapshot snap = this.host.snapshot();
		final int wm = Math.max(wc, wp);
		final int hm = Math.max(hc, hp);
		final int pw = snap.plotChunkSize();
		final int gw = snap.gapChunks();
		final float lw = wm * pw + (float) Math.max(0, wm - 1) * gw;
		final float lh = hm * pw + (float) Math.max(0, hm - 1) * gw;
		// A zero or negative extent would make the fit ratios infinite or negative, so the whole
		// bounds are used at scale 1 and the plot size is raised to at least 1.
		if (lw <= 0 || lh <= 0) {
			return new LayoutGeom(1f, this.bw, this.bh, this.bx, this.by, Math.max(1, pw), gw, wm, hm, wc, hc, wp, hp);
		}
		final float scale = Math.min(this.bw / lw, this.bh / lh);
		final int innerW = Math.round(lw * scale);
		final int innerH = Math.round(lh * scale);
		final int ox = this.bx + (this.bw - innerW) / 2;
		final int oy = this.by + (this.bh - innerH) / 2;
		return new LayoutGeom(scale, innerW, innerH, ox, oy, pw, gw, wm, hm, wc, hc, wp, hp);
	}

	/**
	 * Outlines a rectangle with four one-pixel strips that stay inside its bounds, so the outline
	 * never spills into a neighbouring cell.
	 */
	private static void drawBorder(
			final GuiGraphics graphics,
			final int cx,
			final int cy,
			final int cw,
			final int ch,
			final int border) {
		graphics.fill(cx, cy, cx + cw, cy + 1, border);
		graphics.fill(cx, cy + ch - 1, cx + cw, cy + ch, border);
		graphics.fill(cx, cy, cx + 1, cy + ch, border);
		graphics.fill(cx + cw - 1, cy, cx + cw, cy + ch, border);
	}

	/** Colour of the filled ring stroke marking the selected cell. */
	private static final int SELECTION_OUTLINE = 0xFFE53935;

	private static void drawSelectionOutline(
			final GuiGraphics graphics,
			final int cx,
			final int cy,
			final int cw,
			final int ch,
			final int thickness) {
		// Thickness is held to 1..8 pixels; the top and bottom bars span the full width and the
		// side bars fill only the height between them, so no pixel is painted twice.
		final int t = Mth.clamp(thickness, 1, 8);
		final int x1 = cx + cw;
		final int y1 = cy + ch;
		graphics.fill(cx, cy, x1, cy + t, SELECTION_OUTLINE);
		graphics.fill(cx, y1 - t, x1, y1, SELECTION_OUTLINE);
		graphics.fill(cx, cy + t, cx + t, y1 - t, SELECTION_OUTLINE);
		graphics.fill(x1 - t, cy + t, x1, y1 - t, SELECTION_OUTLINE);
	}

	private static void drawCellLabel(
			final Font font,
			final GuiGraphics graphics,
			final Theme t,
			final int cw,
			final int ch,
			final int cx,
			final int cy,
			final String label) {
		// Cells under 10 pixels on either side get no label, and longer labels are cut to their
		// first four characters to fit the corner.
		if (cw < 10 || ch < 10) {
			return;
		}
		final String shortLabel = label.length() > 4 ? label.substring(0, 4) : label;
		graphics.drawString(font, shortLabel, cx + 2, cy + 2, t.textPrimary(), false);
	}

	private static void drawProgressOnCell(
			final PlotAdminGridHost host,
			final Font font,
			final GuiGraphics graphics,
			final Theme t,
			final int cw,
			final int ch,
			final int cx,
			final int cy,
			final PlotAdminCell c) {
		// The percentage is shown only when the host enables it, the cell is busy, the value is
		// not negative and the cell is at least 16 pixels each way; it sits at the bottom right
		// with a 2-pixel inset.
		if (!host.showJobProgressPercent() || !c.busy() || c.jobProgressPercent() < 0 || cw < 16 || ch < 16) {
			return;
		}
		final String s = c.jobProgressPercent() + "%";
		final int tx = cx + cw - font.width(s) - 2;
		final int ty = cy + ch - font.lineHeight - 2;
		graphics.drawString(font, s, tx, ty, t.plotSeriesB(), false);
	}

	private boolean matchesSelection(
			final MapSelection sel,
			final int plotIndex,
			final int betweenColV,
			final int rowV,
			final int colH,
			final int betweenRowH,
			final boolean isVertGap,
			final boolean isHorzGap) {
		// Compares against the host's current selection: a non-negative plotIndex asks about a
		// plot, otherwise the gap flags pick which kind of gap and which coordinates apply. Gap
		// callers pass -1 as plotIndex and zeros for the other kind's coordinates.
		final MapSelection cur = this.host.mapSelection();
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

	private boolean matchesGapIntersection(final int betweenCol, final int betweenRow) {
		return this.host.mapSelection() instanceof MapSelection.GapIntersection g
				&& g.betweenCol() == betweenCol
				&& g.betweenRow() == betweenRow;
	}

	@Override
	public void render(
			final GuiGraphics graphics,
			final LayoutContext ctx,
			final int mouseX,
			final int mouseY,
			final float partialTick) {
		final Theme t = ctx.theme();
		final Font font = ctx.font();
		final PlotAdminSnapshot snap = this.host.snapshot();
		final int wc = snap.plotsWide();
		final int hc = snap.plotsHigh();
		final int wp = this.host.previewPlotsWide();
		final int hp = this.host.previewPlotsHigh();
		// Nothing is drawn without an applied grid, even if a preview size is set.
		if (wc <= 0 || hc <= 0) {
			return;
		}

		final LayoutGeom g = geom(wc, hc, wp, hp);
		final float span = g.plotSpan();

		// Each later hit overwrites these, and they are read once after all layers to pick a
		// single tooltip.
		MapSelection hovered = MapSelection.none();
		Component hoverTipTitle = null;
		Component hoverTipExtra = null;
		Component gapHoverTip = null;
		boolean hoverRemovalPlot = false;

		final int gapVertFill = Theme.withAlpha(t.outlineMuted(), 0.82f);
		final int gapVertBorder = Theme.withAlpha(t.textSecondary(), 0.38f);
		final int gapHorzFill = Theme.withAlpha(t.panelElevated(), 0.58f);
		final int gapHorzBorder = Theme.withAlpha(t.outlineMuted(), 0.88f);

		// Vertical gaps (strips between X neighbors).
		if (g.gwChunks > 0) {
			// Vertical strips follow each drawn column except the last, one per drawn row: each
			// starts at between * span + pw in x and is gw wide and pw tall, at least 2 pixels
			// each way so it stays visible at small scales.
			for (int row = 0; row < g.hm; row++) {
				for (int between = 0; between < g.wm - 1; between++) {
					final float x0f = between * span + g.pwChunks;
					final float y0f = row * span;
					final int gx = g.ox + Math.round(x0f * g.scale);
					final int gy = g.oy + Math.round(y0f * g.scale);
					final int gwPx = Math.max(2, Math.round(g.gwChunks * g.scale));
					final int ghPx = Math.max(2, Math.round(g.pwChunks * g.scale));
					final boolean sel = this.matchesSelection(this.host.mapSelection(), -1, between, row, 0, 0, true, false);
					graphics.fill(gx, gy, gx + gwPx, gy + ghPx, 0xFF000000 | gapVertFill);
					if (!sel) {
						drawBorder(graphics, gx, gy, gwPx, ghPx, gapVertBorder);
					} else {
						drawSelectionOutline(graphics, gx, gy, gwPx, ghPx, 3);
					}
					// The bar glyph is drawn only when the strip is large enough to hold it.
					if (gwPx >= 14 && ghPx >= 12) {
						graphics.drawString(font, "|", gx + gwPx / 2 - 2, gy + 2, t.textSecondary(), false);
					}
					if (mouseX >= gx && mouseX < gx + gwPx && mouseY >= gy && mouseY < gy + ghPx) {
						// Only strips between two applied columns in an applied row can be
						// selected; strips that exist only because of the preview get an
						// informational tooltip and leave hovered unchanged.
						if (between < wc - 1 && row < hc) {
							hovered = new MapSelection.VerticalGap(between, row);
							gapHoverTip = Component.translatable(
									"build_dim.admin.gap.tooltip_vertical",
									PlotLayout.label(between, row),
									PlotLayout.label(between + 1, row));
						} else {
							gapHoverTip = Component.translatable("build_dim.admin.gap.tooltip_preview_only");
						}
					}
				}
			}
		}

		// Horizontal gaps (strips between Z neighbors).
		if (g.gwChunks > 0) {
			// Horizontal strips lie below each drawn row except the last, starting at between *
			// span + pw in y, pw wide and gw tall.
			for (int between = 0; between < g.hm - 1; between++) {
				for (int col = 0; col < g.wm; col++) {
					final float x0f = col * span;
					final float y0f = between * span + g.pwChunks;
					final int gx = g.ox + Math.round(x0f * g.scale);
					final int gy = g.oy + Math.round(y0f * g.scale);
					final int gwPx = Math.max(2, Math.round(g.pwChunks * g.scale));
					final int ghPx = Math.max(2, Math.round(g.gwChunks * g.scale));
					final boolean sel = this.matchesSelection(this.host.mapSelection(), -1, 0, 0, col, between, false, true);
					graphics.fill(gx, gy, gx + gwPx, gy + ghPx, 0xFF000000 | gapHorzFill);
					if (!sel) {
						drawBorder(graphics, gx, gy, gwPx, ghPx, gapHorzBorder);
					} else {
						drawSelectionOutline(graphics, gx, gy, gwPx, ghPx, 3);
					}
					if (gwPx >= 14 && ghPx >= 12) {
						int labelY = gy + ghPx / 2;
						graphics.drawString(font, "—", gx + 2, labelY - font.lineHeight / 2, t.textSecondary(), false);
					}
					if (mouseX >= gx && mouseX < gx + gwPx && mouseY >= gy && mouseY < gy + ghPx) {
						// As with vertical strips, only strips between two applied rows in an
						// applied column are selectable.
						if (col < wc && between < hc - 1) {
							hovered = new MapSelection.HorizontalGap(col, between);
							gapHoverTip = Component.translatable(
									"build_dim.admin.gap.tooltip_horizontal",
									PlotLayout.label(col, between),
									PlotLayout.label(col, between + 1));
						} else {
							gapHoverTip = Component.translatable("build_dim.admin.gap.tooltip_preview_only");
						}
					}
				}
			}
		}

		// Plot cells
		for (int row = 0; row < g.hm; row++) {
			// Each drawn cell falls in one of three cases: in both the applied and preview grids
			// (normal), applied only (tinted for removal), or preview only (a ghost labelled by
			// its own position).
			for (int col = 0; col < g.wm; col++) {
				final float x0f = col * span;
				final float y0f = row * span;
				final int px = g.ox + Math.round(x0f * g.scale);
				final int py = g.oy + Math.round(y0f * g.scale);
				final int pwPx = Math.max(4, Math.round(g.pwChunks * g.scale));
				// Plots are square, so both sides use pwChunks, with at least 4 pixels.
				final int phPx = Math.max(4, Math.round(g.pwChunks * g.scale));

				final boolean inApplied = col < wc && row < hc;
				final boolean inPreview = col < wp && row < hp;
				if (!inApplied && !inPreview) {
					continue;
				}

				// The snapshot's cell list is indexed row-major by the applied width: column 1,
				// row 2 with wc 3 is index 7. Only applied cells read it.
				final int idx = row * wc + col;
				final boolean selPlot = inApplied
						&& this.matchesSelection(this.host.mapSelection(), idx, 0, 0, 0, 0, false, false);

				if (inApplied && inPreview) {
					final PlotAdminCell c = snap.cells().get(idx);
					final int fill = c.claimed() ? Theme.withAlpha(t.success(), 0.48f) : Theme.withAlpha(t.panelElevated(), 0.92f);
					graphics.fill(px, py, px + pwPx, py + phPx, 0xFF000000 | fill);
					final int border = c.busy() ? t.plotSeriesB() : t.outlineMuted();
					if (!selPlot) {
						drawBorder(graphics, px, py, pwPx, phPx, border);
					} else {
						drawSelectionOutline(graphics, px, py, pwPx, phPx, 3);
					}
					drawCellLabel(font, graphics, t, pwPx, phPx, px, py, c.label());
					drawProgressOnCell(this.host, font, graphics, t, pwPx, phPx, px, py, c);
					if (mouseX >= px && mouseX < px + pwPx && mouseY >= py && mouseY < py + phPx) {
						hovered = new MapSelection.Plot(idx);
						// hoverRemovalPlot records which case the hovered plot came from, so that
						// its tooltip can add the removal hint.
						hoverRemovalPlot = false;
					}
				} else if (inApplied && !inPreview) {
					final PlotAdminCell c = snap.cells().get(idx);
					final int fill = c.claimed() ? Theme.withAlpha(t.success(), 0.48f) : Theme.withAlpha(t.panelElevated(), 0.92f);
					graphics.fill(px, py, px + pwPx, py + phPx, 0xFF000000 | fill);
					// A translucent danger layer over the normal fill marks an applied cell that
					// lies outside the preview.
					graphics.fill(px, py, px + pwPx, py + phPx, Theme.withAlpha(t.danger(), 0.38f));
					final int border = c.busy() ? t.plotSeriesB() : t.danger();
					if (!selPlot) {
						drawBorder(graphics, px, py, pwPx, phPx, border);
					} else {
						drawSelectionOutline(graphics, px, py, pwPx, phPx, 3);
					}
					drawCellLabel(font, graphics, t, pwPx, phPx, px, py, c.label());
					drawProgressOnCell(this.host, font, graphics, t, pwPx, phPx, px, py, c);
					if (mouseX >= px && mouseX < px + pwPx && mouseY >= py && mouseY < py + phPx) {
						hovered = new MapSelection.Plot(idx);
						hoverRemovalPlot = true;
					}
				} else {
					final int ghostFill = Theme.withAlpha(t.success(), 0.18f);
					graphics.fill(px, py, px + pwPx, py + phPx, 0xFF000000 | ghostFill);
					drawBorder(graphics, px, py, pwPx, phPx, Theme.withAlpha(t.success(), 0.65f));
					final String ghostLabel = PlotLayout.label(col, row);
					drawCellLabel(font, graphics, t, pwPx, phPx, px, py, ghostLabel);
					// Hovering a ghost clears any earlier plot or gap hover, so that the ghost's
					// own title and hint become the tooltip.
					if (mouseX >= px && mouseX < px + pwPx && mouseY >= py && mouseY < py + phPx) {
						hovered = MapSelection.none();
						gapHoverTip = null;
						hoverTipTitle = Component.literal(ghostLabel);
						hoverTipExtra = Component.translatable("build_dim.admin.preview_expand_hint");
					}
				}
			}
		}

		// Gap intersections (+).
		if (g.gwChunks > 0) {
			// Intersection squares sit where a vertical and a horizontal strip meet, gw by gw
			// chunks at (bc * span + pw, br * span + pw); they are drawn last, over anything
			// beneath.
			final int ixRgb = Theme.withAlpha(t.plotSeriesB(), 0.22f);
			final int ixBorder = Theme.withAlpha(t.plotSeriesB(), 0.48f);
			for (int br = 0; br < g.hm - 1; br++) {
				for (int bc = 0; bc < g.wm - 1; bc++) {
					final float x0f = bc * span + g.pwChunks;
					final float y0f = br * span + g.pwChunks;
					final int ix = g.ox + Math.round(x0f * g.scale);
					final int iy = g.oy + Math.round(y0f * g.scale);
					final int iw = Math.max(2, Math.round(g.gwChunks * g.scale));
					final int ih = Math.max(2, Math.round(g.gwChunks * g.scale));
					final boolean sel = this.matchesGapIntersection(bc, br);
					graphics.fill(ix, iy, ix + iw, iy + ih, 0xFF000000 | ixRgb);
					if (!sel) {
						drawBorder(graphics, ix, iy, iw, ih, ixBorder);
					} else {
						drawSelectionOutline(graphics, ix, iy, iw, ih, 3);
					}
					if (iw >= 10 && ih >= 10) {
						final int labelX = ix + iw / 2 - 2;
						final int labelY = iy + ih / 2;
						graphics.drawString(font, "+", labelX, labelY - font.lineHeight / 2, t.textSecondary(), false);
					}
					if (mouseX >= ix && mouseX < ix + iw && mouseY >= iy && mouseY < iy + ih) {
						// An intersection is selectable only when all four plots around it are
						// applied.
						if (bc < wc - 1 && br < hc - 1) {
							hovered = new MapSelection.GapIntersection(bc, br);
							gapHoverTip = Component.translatable(
									"build_dim.admin.gap.tooltip_intersection",
									PlotLayout.label(bc, br),
									PlotLayout.label(bc + 1, br),
									PlotLayout.label(bc, br + 1),
									PlotLayout.label(bc + 1, br + 1));
						} else {
							gapHoverTip = Component.translatable("build_dim.admin.gap.tooltip_preview_only");
						}
					}
				}
			}
		}

		// The plot tooltip comes first, then a gap tooltip, then the ghost tooltip; the index
		// check guards against a cell list shorter than the grid.
		if (hovered instanceof MapSelection.Plot plotSel && plotSel.index() >= 0 && plotSel.index() < snap.cells().size()) {
			final PlotAdminCell c = snap.cells().get(plotSel.index());
			final List<Component> tip = new ArrayList<>();
			tip.add(Component.literal(c.label() + " (#" + plotSel.index() + ")"));
			if (hoverRemovalPlot) {
				tip.add(Component.translatable("build_dim.admin.preview_remove_hint"));
			}
			// An empty owner name shows as "?".
			tip.add(Component.literal(
					c.claimed() ? "Owner: " + (c.ownerName().isEmpty() ? "?" : c.ownerName()) : "Available"));
			if (c.busy()) {
				tip.add(Component.translatable("build_dim.admin.tooltip_busy_live"));
				if (this.host.showJobProgressPercent() && c.jobProgressPercent() >= 0) {
					tip.add(Component.translatable("build_dim.admin.tooltip_progress_pct", c.jobProgressPercent()));
				}
			}
			if (!c.initialized() && c.claimed()) {
				tip.add(Component.literal("Not initialized"));
			}
			tip.add(Component.translatable("build_dim.admin.map.double_click_deselect"));
			graphics.renderComponentTooltip(font, tip, mouseX, mouseY);
		} else if (gapHoverTip != null) {
			final List<Component> tip = new ArrayList<>();
			tip.add(gapHoverTip);
			// Selectable gaps also show the actions hint.
			if (hovered instanceof MapSelection.VerticalGap
					|| hovered instanceof MapSelection.HorizontalGap
					|| hovered instanceof MapSelection.GapIntersection) {
				tip.add(Component.translatable("build_dim.admin.gap.actions_hint"));
			}
			graphics.renderComponentTooltip(font, tip, mouseX, mouseY);
		} else if (hoverTipExtra != null && hoverTipTitle != null) {
			graphics.renderComponentTooltip(font, List.of(hoverTipTitle, hoverTipExtra), mouseX, mouseY);
		}
	}

	@Override
	public void collectInteractions(final List<GuiInteraction> out) {
		// The widget registers itself as its only interaction target.
		out.add(this);
	}

	/**
	 * Maps a point in chunks to a target by testing intersections, then vertical strips, then
	 * horizontal strips, then plots, returning the first match. The loops are bound by the applied
	 * counts wc and hc, so preview-only cells and gaps resolve to none, and clicks there do
	 * nothing.
	 */
	private MapSelection resolveHit(
			final LayoutGeom g,
			final float span,
			final float lx,
			final float ly,
			final int wc,
			final int hc) {
		// Gap-intersection squares (+) are checked first.
		if (g.gwChunks > 0) {
			for (int br = 0; br < hc - 1; br++) {
				for (int bc = 0; bc < wc - 1; bc++) {
					final double x0 = bc * span + g.pwChunks;
					final double x1 = x0 + g.gwChunks;
					final double y0 = br * span + g.pwChunks;
					final double y1 = y0 + g.gwChunks;
					if (lx >= x0 && lx < x1 && ly >= y0 && ly < y1) {
						return new MapSelection.GapIntersection(bc, br);
					}
				}
			}
		}

		// Vertical gap strips.
		if (g.gwChunks > 0) {
			for (int row = 0; row < hc; row++) {
				for (int between = 0; between < wc - 1; between++) {
					final double x0 = between * span + g.pwChunks;
					final double x1 = x0 + g.gwChunks;
					final double y0 = row * span;
					final double y1 = y0 + g.pwChunks;
					if (lx >= x0 && lx < x1 && ly >= y0 && ly < y1) {
						return new MapSelection.VerticalGap(between, row);
					}
				}
			}
		}

		// Horizontal gap strips.
		if (g.gwChunks > 0) {
			for (int between = 0; between < hc - 1; between++) {
				for (int col = 0; col < wc; col++) {
					final double x0 = col * span;
					final double x1 = x0 + g.pwChunks;
					final double y0 = between * span + g.pwChunks;
					final double y1 = y0 + g.gwChunks;
					if (lx >= x0 && lx < x1 && ly >= y0 && ly < y1) {
						return new MapSelection.HorizontalGap(col, between);
					}
				}
			}
		}

		// The plot column is floor(lx / span), and the point is on that plot only within its first
		// pw chunks. With span 5 and pw 4, lx 13.2 gives column 2 and lies in 10..14, while lx
		// 14.5 falls in that span's gap part and gives none here.
		final int col = Mth.floor(lx / span);
		final int row = Mth.floor(ly / span);
		if (col >= 0 && col < wc && row >= 0 && row < hc) {
			final double px0 = col * span;
			final double px1 = px0 + g.pwChunks;
			final double py0 = row * span;
			final double py1 = py0 + g.pwChunks;
			if (lx >= px0 && lx < px1 && ly >= py0 && ly < py1) {
				return new MapSelection.Plot(row * wc + col);
			}
			return MapSelection.none();
		}
		return MapSelection.none();
	}

	@Override
	public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
		// Only the primary button is handled; other buttons report the click as unhandled.
		if (button != 0) {
			return false;
		}
		final PlotAdminSnapshot snap = this.host.snapshot();
		final int wc = snap.plotsWide();
		final int hc = snap.plotsHigh();
		final int wp = this.host.previewPlotsWide();
		final int hp = this.host.previewPlotsHigh();
		if (wc <= 0 || hc <= 0) {
			return false;
		}
		final LayoutGeom g = geom(wc, hc, wp, hp);
		final float span = g.plotSpan();

		final int mx = (int) mouseX;
		final int my = (int) mouseY;
		// Clicks outside the centred grid rectangle, including the margins left by centring, are
		// not handled.
		if (mx < g.ox || my < g.oy || mx >= g.ox + g.innerW || my >= g.oy + g.innerH) {
			return false;
		}

		// Pixel offsets are divided by scale to get chunks, matching the geometry used for
		// drawing.
		final float lx = (mx - g.ox) / g.scale;
		final float ly = (my - g.oy) / g.scale;

		final MapSelection hit = resolveHit(g, span, lx, ly, wc, hc);
		if (hit.isNone()) {
			return false;
		}

		final long now = System.currentTimeMillis();
		final MapSelection cur = this.host.mapSelection();
		// A click counts as a deselect only if its target is already selected, equals the previous
		// click's target and comes within DOUBLE_CLICK_MS; a click at 1000 ms selects plot 5, and
		// another on it at 1300 ms clears the selection. Otherwise the hit is selected and becomes
		// the new reference.
		if (!cur.isNone()
				&& cur.equals(hit)
				&& hit.equals(this.lastMapClickHit)
				&& (now - this.lastMapClickMs) <= DOUBLE_CLICK_MS) {
			this.host.selectMap(MapSelection.none());
			// Clearing the reference makes a third quick click select again instead of counting as
			// another double click.
			this.lastMapClickMs = 0L;
			this.lastMapClickHit = MapSelection.none();
		} else {
			this.host.selectMap(hit);
			this.lastMapClickMs = now;
			this.lastMapClickHit = hit;
		}
		return true;
	}

	/**
	 * The widget holds no focus or pending input, so the blur and peer callbacks have nothing to
	 * clear.
	 */
	@Override
	public void blur() {
	}

	@Override
	public void onPeerClicked(final GuiInteraction active) {
	}

	@Override
	public void onGlobalBlur() {
	}

	@Override
	public int measurePrefHeight(final LayoutContext ctx, final int innerWidth) {
		// Height is predicted with the same extent formula as geom: it fits a width of at least
		// 120 scaled units and a height of 280, adds small spacing and clamps to 160..520 scaled
		// units. For a 14x14 extent in a 200-wide area at scale 1, the fit is about 14.29, giving
		// 200 plus spacing.
		final PlotAdminSnapshot snap = this.host.snapshot();
		final int wc = snap.plotsWide();
		final int hc = snap.plotsHigh();
		final int wp = this.host.previewPlotsWide();
		final int hp = this.host.previewPlotsHigh();
		if (wc <= 0 || hc <= 0) {
			// With no applied grid, a small fixed height is reserved.
			return ctx.scaled(40);
		}
		final int wm = Math.max(wc, wp);
		final int hm = Math.max(hc, hp);
		final int pw = snap.plotChunkSize();
		final int gw = snap.gapChunks();
		final float lw = wm * pw + (float) Math.max(0, wm - 1) * gw;
		final float lh = hm * pw + (float) Math.max(0, hm - 1) * gw;
		final float scale = Math.min(Math.max(innerWidth, ctx.scaled(120)) / lw, ctx.scaled(280) / lh);
		return Mth.clamp(Math.round(lh * scale) + ctx.spacing(SpacingToken.SM), ctx.scaled(160), ctx.scaled(520));
	}
}
