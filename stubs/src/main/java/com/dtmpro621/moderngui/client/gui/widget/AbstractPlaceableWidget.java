// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.AbstractPlaceableWidget (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;

/** A widget that remembers its bounds in {@code bx, by, bw, bh}. */
public abstract class AbstractPlaceableWidget implements Widget {
    protected int bx;
    protected int by;
    protected int bw;
    protected int bh;

    public void setBounds(int x, int y, int w, int h) {
        bx = x;
        by = y;
        bw = w;
        bh = h;
    }

    @Override
    public void layout(int x, int y, int w, int h, LayoutContext ctx) {
        setBounds(x, y, w, h);
    }

    protected boolean contains(double x, double y) {
        return x >= bx && y >= by && x < bx + bw && y < by + bh;
    }
}
