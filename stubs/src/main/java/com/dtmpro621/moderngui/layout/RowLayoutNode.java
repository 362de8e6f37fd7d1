// Stand-in for ModernGUI's com.dtmpro621.moderngui.layout.RowLayoutNode: only the members build_dim calls.
package com.dtmpro621.moderngui.layout;

import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.layout.RowLayout;
import com.dtmpro621.moderngui.principle.InformationRegion;

import java.util.List;

/** A row that splits its width evenly between the nodes added to it. */
public class RowLayoutNode extends RowLayout {
    public RowLayoutNode(InformationRegion region) {
        super("row", 4, List.of());
    }

    public void add(UiNode node) {
        kids.add(node);
    }
}
