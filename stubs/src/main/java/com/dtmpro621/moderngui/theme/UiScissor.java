// Stand-in for ModernGUI's com.dtmpro621.moderngui.theme.UiScissor: only the members build_dim calls.
package com.dtmpro621.moderngui.theme;

import com.dtmpro621.moderngui.core.UiContext;

import net.minecraft.client.gui.GuiGraphics;

/** Clip helpers in GUI (logical) pixels. */
public final class UiScissor {
    private UiScissor() {
    }

    public static void enableLogical(GuiGraphics g, UiContext ctx, int x, int y, int w, int h) {
        g.enableScissor(x, y, x + w, y + h);
    }

    public static void disable(GuiGraphics g) {
        g.disableScissor();
    }
}
