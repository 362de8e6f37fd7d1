// Stand-in for ModernGUI's com.dtmpro621.moderngui.widget.TextFieldNode: only the members build_dim calls.
// It is a framework GuiComponent (so also a UiNode); the framework EditBoxNode extends it. Stand-in additions:
// bind(Observable<String>) / the Observable constructor (two-way: typing sets the observable, and the text is
// re-read from the observable whenever it is drawn, laid out, typed into or read), charTyped/keyPressed.
package com.dtmpro621.moderngui.widget;

import com.dtmpro621.moderngui.core.TextInput;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;
import com.dtmpro621.moderngui.state.Observable;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A one-line text field; a click focuses it, then it takes typed characters. */
public class TextFieldNode extends GuiComponent {
    private final Component hint;
    private final TextInput input;
    private Observable<String> bound;

    public TextFieldNode(String id, Component hint) {
        super(id);
        this.hint = hint;
        this.input = new TextInput(hint);
    }

    /** Binds the text two-way to {@code value} and takes its current value. */
    public TextFieldNode bind(Observable<String> value) {
        this.bound = value;
        pull();
        return this;
    }

    public Component hint() {
        return hint;
    }

    public EditBox editBox() {
        return input.editBox();
    }

    private void pull() {
        if (bound != null && !Objects.equals(bound.get(), input.value())) {
            input.set(bound.get());
        }
    }

    private void push() {
        if (bound != null) {
            bound.set(input.value());
        }
    }

    /** Current text (read from the bound observable first). */
    public String getValue() {
        pull();
        return input.value();
    }

    public boolean hasFocus() {
        return input.isFocused();
    }

    public void setFocused(boolean focused) {
        input.setFocused(focused);
    }

    public boolean charTyped(char c, int modifiers) {
        if (!hasFocus()) {
            return false;
        }
        pull();
        if (!input.type(c)) {
            return false;
        }
        push();
        return true;
    }

    /** Backspace deletes the last character; other keys are left to the screen. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!hasFocus() || key != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        pull();
        input.backspace();
        push();
        return true;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        return Size.of(maxWidth > 0 ? maxWidth : ctx.spacing(80), ctx.spacing(20));
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        pull();
        applyLayout(available);
    }

    @Override
    protected boolean isInteractive() {
        return isVisible();
    }

    @Override
    public boolean onMouseClicked(GuiContext ctx, double mouseX, double mouseY, int button) {
        UiContext.of(ctx).host().requestFocus(this);
        return true;
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        pull();
        Bounds b = bounds();
        ThemeTokens t = ctx.theme();
        graphics.fill(b.x(), b.y(), b.x() + b.width(), b.y() + b.height(), t.surface());
        int edge = hasFocus() ? t.accent() : t.border();
        graphics.fill(b.x(), b.y() + b.height() - 1, b.x() + b.width(), b.y() + b.height(), edge);
        int ty = b.y() + (b.height() - ctx.font().lineHeight) / 2;
        String text = input.value();
        if (text.isEmpty() && !hasFocus()) {
            graphics.drawString(ctx.font(), hint.getString(), b.x() + 4, ty, t.textSecondary(), false);
        } else {
            graphics.drawString(ctx.font(), text + (hasFocus() ? "_" : ""), b.x() + 4, ty, t.textPrimary(), false);
        }
    }
}
