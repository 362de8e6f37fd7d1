// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.render.RoundRects: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.render;

import com.dtmpro621.moderngui.theme.UiShapes;

import net.minecraft.client.gui.GuiGraphics;

/** Rounded-rectangle helpers (drawn square). */
public final class RoundRects {
    private RoundRects() {
    }

    public static void fill(GuiGraphics g, int x, int y, int w, int h, int radius, int color) {
        UiShapes.fillRounded(g, x, y, w, h, color, radius);
    }

    /** A filled plate with a one-pixel border; a zero colour is skipped. */
    public static void plate(GuiGraphics g, int x, int y, int w, int h, int radius, int fill, int border) {
        if (fill != 0) {
            UiShapes.fillRounded(g, x, y, w, h, fill, radius);
        }
        if (border != 0) {
            UiShapes.fillBorderRounded(g, x, y, w, h, border, radius, 1);
        }
    }
}
