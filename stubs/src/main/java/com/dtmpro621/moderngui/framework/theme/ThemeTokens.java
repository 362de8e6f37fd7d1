// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.theme.ThemeTokens: only the members build_dim calls.
// The newest generation's tokens type (UiContext.theme(), ThemePreset.tokens()) is never named by the code;
// this one record serves both generations. Colours are plain ARGB ints.
package com.dtmpro621.moderngui.framework.theme;

/** Colour and radius tokens of a theme. */
public record ThemeTokens(
        int surface,
        int surfaceRaised,
        int border,
        int accent,
        int accentHover,
        int textPrimary,
        int textSecondary,
        int success,
        int danger,
        int cornerRadius) {

    /** The colour with its alpha replaced by {@code alpha} (0..1). */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (a << 24) | (color & 0xFFFFFF);
    }

    public ThemeTokens withCornerRadius(int radius) {
        return new ThemeTokens(surface, surfaceRaised, border, accent, accentHover, textPrimary, textSecondary,
                success, danger, radius);
    }

    public int surfaceElevated() { return surfaceRaised; }
    public int borderSubtle() { return withAlpha(border, 0.6f); }
    public int borderStrong() { return border | 0xFF000000; }
    public int radiusSmall() { return Math.max(2, cornerRadius / 2); }

    /** Series colours for charts: 0 = accent, 1 = success, 2 = danger, then repeat. */
    public int chartColor(int index) {
        return switch (Math.floorMod(index, 3)) {
            case 0 -> accent;
            case 1 -> success;
            default -> danger;
        };
    }
}
