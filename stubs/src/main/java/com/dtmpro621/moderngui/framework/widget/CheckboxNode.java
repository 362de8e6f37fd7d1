// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.widget.CheckboxNode: only the members build_dim calls.
// The Observable<Boolean> constructor is a stand-in addition (the checkbox then reads and sets the observable).
package com.dtmpro621.moderngui.framework.widget;

import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.state.Observable;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A labelled check box; a left click flips it and tells the callback the new value. */
public class CheckboxNode extends GuiComponent {
    private final Component label;
    private final Consumer<Boolean> onChange;
    private final Observable<Boolean> bound;
    private boolean checked;

    public CheckboxNode(String id, Component label, Observable<Boolean> value, Consumer<Boolean> onChange) {
        super(id);
        this.label = label;
        this.onChange = onChange;
        this.bound = value;
    }

    public Component label() {
        return label;
    }

    public boolean isChecked() {
        return bound != null ? Boolean.TRUE.equals(bound.get()) : checked;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        return Size.of(ctx.font().width(label.getString()) + ctx.spacing(18), ctx.spacing(18));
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
        boolean next = !isChecked();
        checked = next;
        if (bound != null) {
            bound.set(next);
        }
        if (onChange != null) {
            onChange.accept(next);
        }
        return true;
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        int box = ctx.spacing(12);
        int by = b.y() + (b.height() - box) / 2;
        graphics.fill(b.x(), by, b.x() + box, by + box, ctx.theme().border());
        if (isChecked()) {
            graphics.fill(b.x() + 2, by + 2, b.x() + box - 2, by + box - 2, ctx.theme().accent());
        }
        int ty = b.y() + (b.height() - ctx.font().lineHeight) / 2;
        graphics.drawString(ctx.font(), (isChecked() ? "[x] " : "[ ] ") + label.getString(), b.x() + box + ctx.spacing(6),
                ty, ctx.theme().textPrimary(), false);
    }
}
