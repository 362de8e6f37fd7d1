// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.widget.ButtonNode: only the members build_dim calls.
// The newest widget.ButtonNode and the tab headers of TabBarNode extend it; ModernScreen.visibleButtons() lists them.
package com.dtmpro621.moderngui.framework.widget;

import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.descriptor.ActionDescriptor;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A button drawing its label; a left click runs its action. */
public class ButtonNode extends GuiComponent {
    private final Component label;
    private final Runnable action;
    private ActionDescriptor.ActionStyle style;

    public ButtonNode(String id, Component label, Runnable action, ActionDescriptor.ActionStyle style) {
        super(id);
        this.label = label;
        this.action = action;
        this.style = style;
    }

    public Component label() {
        return label;
    }

    public void setStyle(ActionDescriptor.ActionStyle style) {
        this.style = style;
    }

    /** Runs the button's action. */
    public void press() {
        if (action != null) {
            action.run();
        }
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        return Size.of(ctx.font().width(label.getString()) + ctx.spacing(16), ctx.spacing(20));
    }

    @Override
    protected boolean isInteractive() {
        return isVisible();
    }

    @Override
    public boolean onMouseClicked(GuiContext ctx, double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        press();
        return true;
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        ThemeTokens t = ctx.theme();
        boolean hover = b.contains(ctx.mouseX(), ctx.mouseY());
        int fill = switch (style) {
            case PRIMARY -> hover ? t.accentHover() : t.accent();
            case DANGER -> hover ? ThemeTokens.withAlpha(t.danger(), 1f) : ThemeTokens.withAlpha(t.danger(), 0.8f);
            case GHOST -> hover ? ThemeTokens.withAlpha(t.surfaceRaised(), 0.6f) : 0;
            default -> hover ? t.surfaceRaised() : ThemeTokens.withAlpha(t.surfaceRaised(), 0.85f);
        };
        if (fill != 0) {
            graphics.fill(b.x(), b.y(), b.x() + b.width(), b.y() + b.height(), fill);
        }
        String text = label.getString();
        int tx = b.x() + (b.width() - ctx.font().width(text)) / 2;
        int ty = b.y() + (b.height() - ctx.font().lineHeight) / 2;
        graphics.drawString(ctx.font(), text, tx, ty, t.textPrimary(), false);
    }
}
