// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.UiScale (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

/** Scale factor from design pixels to GUI pixels. */
public record UiScale(float factor) {
    public static final UiScale DEFAULT_AUTO = new UiScale(1f);
}
