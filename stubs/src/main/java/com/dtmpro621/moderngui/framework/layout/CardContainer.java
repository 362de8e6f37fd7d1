// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.layout.CardContainer: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.layout;

import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A padded box around one child, optionally with a title line and a panel background.
 * The child fills the space left inside the padding.
 */
public class CardContainer extends GuiComponent {
    private final Component title;
    private final GuiComponent child;
    private final boolean panel;

    public CardContainer(String id, Component title, GuiComponent child, boolean panel) {
        super(id);
        this.title = title;
        this.child = child;
        this.panel = panel;
        kids.add(child);
    }

    /** A card with a panel background and no title. */
    public static CardContainer of(String id, GuiComponent child) {
        return new CardContainer(id, null, child, true);
    }

    private int pad(GuiContext ctx) {
        return ctx.spacing(8);
    }

    private int titleHeight(GuiContext ctx) {
        return title == null ? 0 : ctx.font().lineHeight + ctx.spacing(6);
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        int pad = pad(ctx);
        int inner = maxWidth > 0 ? Math.max(0, maxWidth - 2 * pad) : 0;
        Size c = child.measure(ctx, inner, 0);
        int width = maxWidth > 0 ? maxWidth : c.width() + 2 * pad;
        return Size.of(width, c.height() + 2 * pad + titleHeight(ctx));
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
        int pad = pad(ctx);
        int top = titleHeight(ctx);
        child.layout(UiContext.of(ctx), available.x() + pad, available.y() + pad + top,
                Math.max(0, available.width() - 2 * pad), Math.max(0, available.height() - 2 * pad - top));
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        ThemeTokens t = ctx.theme();
        if (panel) {
            graphics.fill(b.x(), b.y(), b.x() + b.width(), b.y() + b.height(), t.surfaceRaised());
            graphics.fill(b.x(), b.y(), b.x() + b.width(), b.y() + 1, t.border());
            graphics.fill(b.x(), b.y() + b.height() - 1, b.x() + b.width(), b.y() + b.height(), t.border());
        }
        if (title != null) {
            int pad = pad(ctx);
            graphics.drawString(ctx.font(), title.getString(), b.x() + pad, b.y() + pad, t.textPrimary(), false);
        }
    }
}
