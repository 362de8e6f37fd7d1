// Stand-in for ModernGUI's com.dtmpro621.moderngui.layout.PreferredHeightNode: only the members build_dim calls.
package com.dtmpro621.moderngui.layout;

import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;

/** A node that tells columns how tall it wants to be at a width. */
public interface PreferredHeightNode {
    int preferredHeight(UiContext ctx, int width);

    /** The node's preferred height, or one layout row when it has none. */
    static int heightOf(UiNode node, UiContext ctx, int width) {
        return node instanceof PreferredHeightNode p ? p.preferredHeight(ctx, width) : ctx.layoutRowHeight();
    }
}
