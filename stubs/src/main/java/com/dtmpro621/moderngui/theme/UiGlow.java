// Stand-in for ModernGUI's com.dtmpro621.moderngui.theme.UiGlow: only the members build_dim calls.
package com.dtmpro621.moderngui.theme;

import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import net.minecraft.client.gui.GuiGraphics;

/** Glow helpers, drawn as plain translucent fills. */
public final class UiGlow {
    private UiGlow() {
    }

    public static int withAlpha(int color, float alpha) {
        return ThemeTokens.withAlpha(color, alpha);
    }

    public static void drawGlowFill(GuiGraphics g, int x, int y, int w, int h, int color, float strength) {
        g.fill(x, y, x + w, y + h, withAlpha(color, strength));
    }

    public static void drawGlowBorder(GuiGraphics g, int x, int y, int w, int h, int color, int radius, int spread,
            float intensity) {
        UiShapes.fillBorderRounded(g, x - 1, y - 1, w + 2, h + 2, withAlpha(color, intensity), radius, 1);
    }
}
