// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.declarative.DeclarativeUi (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.declarative;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.GapSpec;
import com.dtmpro621.moderngui.client.gui.layout.HBox;
import com.dtmpro621.moderngui.client.gui.layout.InsetsSpec;
import com.dtmpro621.moderngui.client.gui.layout.LayoutCell;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.client.gui.layout.LayoutDim;
import com.dtmpro621.moderngui.client.gui.layout.LayoutHCell;
import com.dtmpro621.moderngui.client.gui.layout.SpacingToken;
import com.dtmpro621.moderngui.client.gui.layout.VBox;
import com.dtmpro621.moderngui.client.gui.widget.AbstractPlaceableWidget;
import com.dtmpro621.moderngui.client.gui.widget.Widget;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** Shorthands that build boxes. */
public final class DeclarativeUi {
    private DeclarativeUi() {
    }

    /** Two widgets side by side, the first taking {@code ratio} of the width. */
    public static Widget split(double ratio, SpacingToken gap, Widget left, Widget right) {
        return new HBox(InsetsSpec.none(), GapSpec.spacing(gap), List.of(
                LayoutHCell.flex(left, LayoutDim.fixedPixels(0), ratio),
                LayoutHCell.flex(right, LayoutDim.fixedPixels(0), 1.0 - ratio)));
    }

    /** The widget on a panel background, padded by {@code pad}. */
    public static Widget framed(SpacingToken pad, Widget content) {
        return new Framed(new VBox(InsetsSpec.uniform(pad), GapSpec.spacing(SpacingToken.XS),
                List.of(LayoutCell.flex(content, LayoutDim.fixedPixels(0), 1.0))));
    }

    /** The widget padded from the screen edges. */
    public static Widget paddedScreen(Widget content) {
        return new VBox(InsetsSpec.uniform(SpacingToken.LG), GapSpec.spacing(SpacingToken.XS),
                List.of(LayoutCell.flex(content, LayoutDim.fixedPixels(0), 1.0)));
    }

    private static final class Framed extends AbstractPlaceableWidget {
        private final Widget inner;

        Framed(Widget inner) {
            this.inner = inner;
        }

        @Override
        public void layout(int x, int y, int w, int h, LayoutContext ctx) {
            setBounds(x, y, w, h);
            inner.layout(x, y, w, h, ctx);
        }

        @Override
        public int measurePrefHeight(LayoutContext ctx, int innerWidth) {
            return inner.measurePrefHeight(ctx, innerWidth);
        }

        @Override
        public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
            graphics.fill(bx, by, bx + bw, by + bh, ctx.theme().panel());
            inner.render(graphics, ctx, mouseX, mouseY, partialTick);
        }

        @Override
        public void collectInteractions(List<GuiInteraction> out) {
            inner.collectInteractions(out);
        }
    }
}
