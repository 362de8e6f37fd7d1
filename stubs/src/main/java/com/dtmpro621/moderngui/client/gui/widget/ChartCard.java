// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.ChartCard (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A panel with a title line over a body widget that fills the rest. */
public final class ChartCard extends AbstractPlaceableWidget {
    private final Component title;
    private final Widget body;
    private final int titleColor;

    public ChartCard(Component title, Widget body, int titleColor) {
        this.title = title;
        this.body = body;
        this.titleColor = titleColor;
    }

    private int titleHeight(LayoutContext ctx) {
        return ctx.font().lineHeight + ctx.scaled(6);
    }

    @Override
    public void layout(int x, int y, int w, int h, LayoutContext ctx) {
        setBounds(x, y, w, h);
        int pad = ctx.scaled(4);
        int top = titleHeight(ctx);
        body.layout(x + pad, y + top, Math.max(0, w - 2 * pad), Math.max(0, h - top - pad), ctx);
    }

    @Override
    public int measurePrefHeight(LayoutContext ctx, int innerWidth) {
        return titleHeight(ctx) + ctx.scaled(4) + body.measurePrefHeight(ctx, innerWidth - ctx.scaled(8));
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        graphics.fill(bx, by, bx + bw, by + bh, ctx.theme().panelElevated());
        graphics.drawString(ctx.font(), title.getString(), bx + ctx.scaled(4), by + ctx.scaled(3), titleColor, false);
        body.render(graphics, ctx, mouseX, mouseY, partialTick);
    }

    @Override
    public void collectInteractions(List<GuiInteraction> out) {
        body.collectInteractions(out);
    }
}
