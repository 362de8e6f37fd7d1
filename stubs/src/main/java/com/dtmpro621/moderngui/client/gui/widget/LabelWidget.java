// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.LabelWidget (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.client.gui.theme.Theme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** One line of text in a fixed colour. */
public final class LabelWidget extends AbstractPlaceableWidget {
    private final Component text;
    private final int color;

    private LabelWidget(Component text, int color) {
        this.text = text;
        this.color = color;
    }

    public static Widget primary(Component text, Theme theme) {
        return new LabelWidget(text, theme.textPrimary());
    }

    public static Widget secondary(Component text, Theme theme) {
        return new LabelWidget(text, theme.textSecondary());
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        int ty = by + (bh - ctx.font().lineHeight) / 2;
        graphics.drawString(ctx.font(), text.getString(), bx, ty, color, false);
    }
}
