// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.UiScales (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

/** Scale helpers; the stand-in keeps no stored user delta, so the scale comes back unchanged. */
public final class UiScales {
    private UiScales() {
    }

    public static UiScale clientWithStoredUserDelta(UiScale base) {
        return base;
    }
}
