// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.core.GuiContext: only the members build_dim calls.
// The only concrete context is the core UiContext (a subclass), so both generations share one context object.
package com.dtmpro621.moderngui.framework.core;

import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** What framework components read while measuring and drawing: theme, font, spacing, mouse. */
public abstract class GuiContext {
    private int mouseX = -1;
    private int mouseY = -1;
    private List<Component> tooltip;

    public abstract ThemeTokens theme();

    public abstract Font font();

    /** Density scale applied by {@link #spacing(int)}. */
    protected abstract float densityScale();

    /** Design pixels scaled by the density. */
    public int spacing(int design) {
        return Math.round(design * densityScale());
    }

    public int mouseX() { return mouseX; }
    public int mouseY() { return mouseY; }

    public void setMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** Tooltip asked for during this frame (drawn by the screen after the tree). */
    public void setTooltip(List<Component> lines) {
        tooltip = lines;
    }

    /** The tooltip of this frame, cleared. */
    public List<Component> takeTooltip() {
        List<Component> t = tooltip;
        tooltip = null;
        return t;
    }
}
