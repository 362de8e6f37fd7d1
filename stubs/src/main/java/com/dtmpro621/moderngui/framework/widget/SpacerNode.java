// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.widget.SpacerNode: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.widget;

import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;

/** Empty space that grows to take the spare room of a row or column. */
public class SpacerNode extends GuiComponent {
    public SpacerNode(String id) {
        super(id);
        withConstraints(LayoutConstraints.builder().grow(1f).build());
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        return Size.of(0, 0);
    }
}
