// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.theme.Theme (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.theme;

import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

/** Old-generation colour set (ARGB ints). */
public record Theme(
        int panel,
        int panelElevated,
        int outlineMuted,
        int accent,
        int accentHover,
        int textPrimary,
        int textSecondary,
        int success,
        int danger,
        int plotSeriesB) {

    /** The colour with its alpha replaced by {@code alpha} (0..1). */
    public static int withAlpha(int color, float alpha) {
        return ThemeTokens.withAlpha(color, alpha);
    }
}
