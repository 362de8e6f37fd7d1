// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.HBox (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.widget.AbstractPlaceableWidget;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** Lays cells left to right: fixed cells at their width, flex cells share the spare width by weight. */
public final class HBox extends AbstractPlaceableWidget {
    private final InsetsSpec insets;
    private final GapSpec gap;
    private final List<LayoutHCell> cells;

    public HBox(InsetsSpec insets, GapSpec gap, List<LayoutHCell> cells) {
        this.insets = insets;
        this.gap = gap;
        this.cells = List.copyOf(cells);
    }

    @Override
    public void layout(int x, int y, int w, int h, LayoutContext ctx) {
        setBounds(x, y, w, h);
        int in = insets.resolve(ctx);
        int g = gap.resolve(ctx);
        int[] dims = new int[cells.size()];
        double[] weights = new double[cells.size()];
        for (int i = 0; i < dims.length; i++) {
            dims[i] = cells.get(i).dim().resolve(ctx);
            weights[i] = cells.get(i).weight();
        }
        int[] ws = LayoutDim.distribute(w - 2 * in, g, dims, weights);
        int cx = x + in;
        for (int i = 0; i < ws.length; i++) {
            cells.get(i).widget().layout(cx, y + in, ws[i], Math.max(0, h - 2 * in), ctx);
            cx += ws[i] + g;
        }
    }

    @Override
    public int measurePrefHeight(LayoutContext ctx, int innerWidth) {
        int h = 0;
        for (LayoutHCell cell : cells) {
            h = Math.max(h, cell.widget().measurePrefHeight(ctx, cell.dim().resolve(ctx)));
        }
        return h + 2 * insets.resolve(ctx);
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        for (LayoutHCell cell : cells) {
            cell.widget().render(graphics, ctx, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void collectInteractions(List<GuiInteraction> out) {
        for (LayoutHCell cell : cells) {
            cell.widget().collectInteractions(out);
        }
    }
}
