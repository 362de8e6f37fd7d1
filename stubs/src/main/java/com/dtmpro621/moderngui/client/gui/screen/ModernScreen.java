// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.screen.ModernScreen (old generation): only the members
// build_dim calls.
package com.dtmpro621.moderngui.client.gui.screen;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.client.gui.layout.UiScale;
import com.dtmpro621.moderngui.client.gui.theme.Theme;
import com.dtmpro621.moderngui.client.gui.widget.ModernEntryField;
import com.dtmpro621.moderngui.client.gui.widget.Widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Old-generation screen: buildRoot() makes the widget tree (again after requestLayout()), laid out over the whole
 * screen; popups are centred over it and take the clicks.
 */
public abstract class ModernScreen extends Screen {
    private final Theme theme;
    private final UiScale uiScale;
    private final PopupStack popups = new PopupStack();
    private Widget root;
    private boolean rebuild = true;

    protected ModernScreen(Component title, Theme theme, UiScale uiScale) {
        super(title);
        this.theme = theme;
        this.uiScale = uiScale;
    }

    protected abstract Widget buildRoot(LayoutContext ctx);

    public PopupStack popups() {
        return popups;
    }

    /** Builds the root again before the next frame or input. */
    public void requestLayout() {
        rebuild = true;
    }

    public Theme theme() {
        return theme;
    }

    public UiScale uiScale() {
        return uiScale;
    }

    private LayoutContext context() {
        return LayoutContext.create(font != null ? font : Minecraft.getInstance().font, theme, uiScale, width, height, 0,
                0);
    }

    @Override
    protected void init() {
        rebuild = true;
        refresh();
    }

    private LayoutContext refresh() {
        LayoutContext ctx = context();
        if (rebuild || root == null) {
            rebuild = false;
            root = buildRoot(ctx);
        }
        root.layout(0, 0, width, height, ctx);
        for (Widget popup : popups.all()) {
            int w = Math.min(width - 20, Math.max(260, width * 3 / 5));
            int h = Math.min(height - 20, popup.measurePrefHeight(ctx, w));
            popup.layout((width - w) / 2, (height - h) / 2, w, h, ctx);
        }
        return ctx;
    }

    private List<GuiInteraction> interactions() {
        List<GuiInteraction> out = new ArrayList<>();
        Widget target = popups.isEmpty() ? root : popups.top();
        if (target != null) {
            target.collectInteractions(out);
        }
        return out;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        LayoutContext ctx = refresh();
        super.render(graphics, mouseX, mouseY, partialTick);
        boolean popup = !popups.isEmpty();
        root.render(graphics, ctx, popup ? -1 : mouseX, popup ? -1 : mouseY, partialTick);
        for (Widget w : popups.all()) {
            graphics.fill(0, 0, width, height, 0x88000000);
            w.render(graphics, ctx, w == popups.top() ? mouseX : -1, w == popups.top() ? mouseY : -1, partialTick);
        }
    }

    @Override
    public void tick() {
        super.tick();
        refresh();
    }

    /** The first interaction that takes the click wins; the others are told (or all blurred when none took it). */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        refresh();
        List<GuiInteraction> all = interactions();
        GuiInteraction active = null;
        for (GuiInteraction i : all) {
            if (i.mouseClicked(mouseX, mouseY, button)) {
                active = i;
                break;
            }
        }
        for (GuiInteraction i : all) {
            if (active == null) {
                i.onGlobalBlur();
            } else if (i != active) {
                i.onPeerClicked(active);
            }
        }
        return active != null || !popups.isEmpty();
    }

    private ModernEntryField focusedField() {
        for (GuiInteraction i : interactions()) {
            if (i instanceof ModernEntryField f && f.editBox().isFocused()) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE && !popups.isEmpty()) {
            popups.closeTop();
            requestLayout();
            return true;
        }
        ModernEntryField f = focusedField();
        if (f != null && key == GLFW.GLFW_KEY_BACKSPACE) {
            f.input().backspace();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        ModernEntryField f = focusedField();
        return f != null && f.input().type(codePoint);
    }
}
