// Stand-in for ModernGUI's com.dtmpro621.moderngui.layout.ScrollLayoutNode: only the members build_dim calls.
package com.dtmpro621.moderngui.layout;

import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.layout.ColumnLayout;
import com.dtmpro621.moderngui.principle.InformationRegion;

import java.util.List;

/** A column of added nodes that scrolls when they are taller than its bounds (see {@link ColumnLayout}). */
public class ScrollLayoutNode extends ColumnLayout {
    public ScrollLayoutNode(InformationRegion region) {
        super("scroll", 4, List.of());
    }

    public void add(UiNode node) {
        kids.add(node);
    }
}
