// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.theme.Themes (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.theme;

/** Built-in old-generation themes. */
public final class Themes {
    public static final Theme MODERN = new Theme(0xE01C1F24, 0xF0262A30, 0xFF4A5260, 0xFF3A9AD9, 0xFF5ABAF9,
            0xFFF0F0F0, 0xFFA8A8A8, 0xFF4CAF50, 0xFFE05050, 0xFF8A6AE0);

    private Themes() {
    }
}
