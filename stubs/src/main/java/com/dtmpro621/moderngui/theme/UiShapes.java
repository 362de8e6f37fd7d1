// Stand-in for ModernGUI's com.dtmpro621.moderngui.theme.UiShapes: only the members build_dim calls.
package com.dtmpro621.moderngui.theme;

import net.minecraft.client.gui.GuiGraphics;

/** Shape helpers; corners are drawn square (the radius is accepted and ignored). */
public final class UiShapes {
    private UiShapes() {
    }

    public static void fillRounded(GuiGraphics g, int x, int y, int w, int h, int color, int radius) {
        g.fill(x, y, x + w, y + h, color);
    }

    public static void fillBorderRounded(GuiGraphics g, int x, int y, int w, int h, int color, int radius,
            int thickness) {
        g.fill(x, y, x + w, y + thickness, color);
        g.fill(x, y + h - thickness, x + w, y + h, color);
        g.fill(x, y + thickness, x + thickness, y + h - thickness, color);
        g.fill(x + w - thickness, y + thickness, x + w, y + h - thickness, color);
    }
}
