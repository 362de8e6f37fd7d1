// Stand-in for ModernGUI's com.dtmpro621.moderngui.theme.ThemePreset: only the members build_dim calls.
package com.dtmpro621.moderngui.theme;

import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

/** Named colour presets. */
public enum ThemePreset {
    EMBER(0xE0201A18, 0xF02C2420, 0xFF5A4034, 0xFFE07A3A, 0xFFF59A5A),
    FOREST(0xE0162018, 0xF0202C22, 0xFF3A5A40, 0xFF5FBF6A, 0xFF7FDF8A),
    GLASS(0xC0202430, 0xD02C3240, 0xFF6A7890, 0xFF8AB4F8, 0xFFAACCFF),
    SLATE(0xE01C1F24, 0xF0262A30, 0xFF4A5260, 0xFF7A8AA0, 0xFF9AAAC0),
    OCEAN(0xE0101C28, 0xF0182838, 0xFF305070, 0xFF3A9AD9, 0xFF5ABAF9),
    MIDNIGHT(0xE0101018, 0xF0181824, 0xFF303048, 0xFF8A6AE0, 0xFFAA8AFF);

    private final ThemeTokens tokens;

    ThemePreset(int surface, int raised, int border, int accent, int accentHover) {
        this.tokens = new ThemeTokens(surface, raised, border, accent, accentHover,
                0xFFF0F0F0, 0xFFA8A8A8, 0xFF4CAF50, 0xFFE05050, 6);
    }

    public ThemeTokens tokens() {
        return tokens;
    }
}
