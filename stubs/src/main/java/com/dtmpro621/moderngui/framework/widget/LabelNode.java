// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.widget.LabelNode: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.widget;

import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One line of text. The stand-in reads the last flag as "emphasis" (primary colour; secondary otherwise);
 * the other flag is accepted and not used.
 */
public class LabelNode extends GuiComponent {
    private final Component text;
    private final boolean emphasis;

    public LabelNode(String id, Component text, boolean flag, boolean emphasis) {
        super(id);
        this.text = text;
        this.emphasis = emphasis;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        return Size.of(ctx.font().width(text.getString()), ctx.font().lineHeight + ctx.spacing(6));
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        int color = emphasis ? ctx.theme().textPrimary() : ctx.theme().textSecondary();
        int ty = b.y() + (b.height() - ctx.font().lineHeight) / 2;
        graphics.drawString(ctx.font(), text.getString(), b.x(), ty, color, false);
    }
}
