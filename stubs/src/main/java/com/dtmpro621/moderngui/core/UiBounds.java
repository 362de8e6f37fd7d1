// Stand-in for ModernGUI's com.dtmpro621.moderngui.core.UiBounds: only the members build_dim calls.
package com.dtmpro621.moderngui.core;

/** A rectangle in screen pixels. Not final: the framework {@code Bounds} extends it. */
public class UiBounds {
    public static final UiBounds EMPTY = new UiBounds(0, 0, 0, 0);

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public UiBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int x() { return x; }
    public int y() { return y; }
    public int width() { return width; }
    public int height() { return height; }

    /** True when the point lies inside (right and bottom edges excluded). */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    @Override
    public String toString() {
        return "[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
