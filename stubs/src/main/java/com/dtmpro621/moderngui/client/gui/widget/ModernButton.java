// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.ModernButton (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.client.gui.theme.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A button drawing its label; a left click inside runs the action. */
public final class ModernButton extends AbstractPlaceableWidget implements GuiInteraction {
    private final Component label;
    private final Runnable action;
    private final boolean primary;

    public ModernButton(Component label, Runnable action, boolean primary) {
        this.label = label;
        this.action = action;
        this.primary = primary;
    }

    public static int defaultHeight(LayoutContext ctx) {
        return ctx.scaled(20);
    }

    public Component label() {
        return label;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !contains(mouseX, mouseY)) {
            return false;
        }
        action.run();
        return true;
    }

    @Override
    public void collectInteractions(List<GuiInteraction> out) {
        out.add(this);
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        Theme t = ctx.theme();
        boolean hover = contains(mouseX, mouseY);
        int fill = primary ? (hover ? t.accentHover() : t.accent()) : (hover ? t.outlineMuted() : t.panelElevated());
        graphics.fill(bx, by, bx + bw, by + bh, fill);
        String text = label.getString();
        graphics.drawString(ctx.font(), text, bx + (bw - ctx.font().width(text)) / 2,
                by + (bh - ctx.font().lineHeight) / 2, t.textPrimary(), false);
    }
}
