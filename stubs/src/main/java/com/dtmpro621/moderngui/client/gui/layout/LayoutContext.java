// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.LayoutContext (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

import com.dtmpro621.moderngui.client.gui.theme.Theme;

import net.minecraft.client.gui.Font;

/** Font, theme, scale and screen size seen by old-generation widgets. */
public final class LayoutContext {
    private final Font font;
    private final Theme theme;
    private final UiScale scale;
    private final int width;
    private final int height;

    private LayoutContext(Font font, Theme theme, UiScale scale, int width, int height) {
        this.font = font;
        this.theme = theme;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    /** The last two arguments (an origin) are accepted and not used by the stand-in. */
    public static LayoutContext create(Font font, Theme theme, UiScale scale, int width, int height, int originX,
            int originY) {
        return new LayoutContext(font, theme, scale, width, height);
    }

    public Font font() { return font; }
    public Theme theme() { return theme; }
    public int width() { return width; }
    public int height() { return height; }

    public int scaled(int design) {
        return Math.round(design * scale.factor());
    }

    public int spacing(SpacingToken token) {
        return scaled(token.design());
    }
}
