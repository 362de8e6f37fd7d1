// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.theme.ModernGuiThemeHooks (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.theme;

/** Theme override hook; the stand-in has no user overrides and returns the theme given. */
public final class ModernGuiThemeHooks {
    private ModernGuiThemeHooks() {
    }

    public static Theme resolve(Theme theme) {
        return theme;
    }
}
