// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.VBox (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.widget.AbstractPlaceableWidget;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** Stacks cells top to bottom: fixed cells at their height, flex cells share the spare height by weight. */
public final class VBox extends AbstractPlaceableWidget {
    private final InsetsSpec insets;
    private final GapSpec gap;
    private final List<LayoutCell> cells;

    public VBox(InsetsSpec insets, GapSpec gap, List<LayoutCell> cells) {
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
        int[] hs = LayoutDim.distribute(h - 2 * in, g, dims, weights);
        int cy = y + in;
        for (int i = 0; i < hs.length; i++) {
            cells.get(i).widget().layout(x + in, cy, Math.max(0, w - 2 * in), hs[i], ctx);
            cy += hs[i] + g;
        }
    }

    @Override
    public int measurePrefHeight(LayoutContext ctx, int innerWidth) {
        int in = insets.resolve(ctx);
        int h = 2 * in + gap.resolve(ctx) * Math.max(0, cells.size() - 1);
        for (LayoutCell cell : cells) {
            int dim = cell.dim().resolve(ctx);
            h += cell.weight() > 0 ? Math.max(dim, cell.widget().measurePrefHeight(ctx, innerWidth - 2 * in)) : dim;
        }
        return h;
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        for (LayoutCell cell : cells) {
            cell.widget().render(graphics, ctx, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void collectInteractions(List<GuiInteraction> out) {
        for (LayoutCell cell : cells) {
            cell.widget().collectInteractions(out);
        }
    }
}
