// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.layout.LayoutConstraints: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.layout;

/** Grow weight (share of spare space in a row or column) and minimum size (-1 = none). */
public final class LayoutConstraints {
    public static final LayoutConstraints DEFAULT = new LayoutConstraints(0f, -1, -1);

    private final float grow;
    private final int minWidth;
    private final int minHeight;

    private LayoutConstraints(float grow, int minWidth, int minHeight) {
        this.grow = grow;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public static Builder builder() {
        return new Builder();
    }

    public float grow() { return grow; }
    public int minWidth() { return minWidth; }
    public int minHeight() { return minHeight; }

    /** Builder of constraints. */
    public static final class Builder {
        private float grow;
        private int minWidth = -1;
        private int minHeight = -1;

        public Builder grow(float weight) {
            this.grow = weight;
            return this;
        }

        public Builder minSize(int width, int height) {
            this.minWidth = width;
            this.minHeight = height;
            return this;
        }

        public LayoutConstraints build() {
            return new LayoutConstraints(grow, minWidth, minHeight);
        }
    }
}
