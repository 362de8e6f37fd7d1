// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.LayoutHCell (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

import com.dtmpro621.moderngui.client.gui.widget.Widget;

/** An HBox cell: a widget with a width, flexible when the weight is above zero. */
public record LayoutHCell(Widget widget, LayoutDim dim, double weight) {
    public static LayoutHCell of(Widget widget, LayoutDim dim) {
        return new LayoutHCell(widget, dim, 0);
    }

    public static LayoutHCell flex(Widget widget, LayoutDim minDim, double weight) {
        return new LayoutHCell(widget, minDim, weight);
    }
}
