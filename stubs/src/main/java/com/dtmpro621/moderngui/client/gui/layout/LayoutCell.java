// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.LayoutCell (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

import com.dtmpro621.moderngui.client.gui.widget.Widget;

/** A VBox cell: a widget with a height, flexible when the weight is above zero. */
public record LayoutCell(Widget widget, LayoutDim dim, double weight) {
    public static LayoutCell of(Widget widget, LayoutDim dim) {
        return new LayoutCell(widget, dim, 0);
    }

    public static LayoutCell flex(Widget widget, LayoutDim minDim, double weight) {
        return new LayoutCell(widget, minDim, weight);
    }
}
