// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.core.Bounds: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.core;

import com.dtmpro621.moderngui.core.UiBounds;

/** Framework rectangle; a core {@link UiBounds}, so a GuiComponent's bounds() serves both APIs. */
public class Bounds extends UiBounds {
    public static final Bounds EMPTY = new Bounds(0, 0, 0, 0);

    public Bounds(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
