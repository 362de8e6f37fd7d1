// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.interaction.Scrollable: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.interaction;

import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiContext;

/** A component with its own vertical scroll; GuiComponent sends mouse-wheel deltas to scrollBy. */
public interface Scrollable {
    boolean canScroll(double delta);

    boolean scrollBy(double delta, GuiContext ctx);

    int scrollY();

    int maxScrollY();

    Bounds viewportBounds();

    Bounds contentBounds();
}
