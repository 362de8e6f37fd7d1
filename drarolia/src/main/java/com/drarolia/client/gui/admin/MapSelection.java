package com.drarolia.client.gui.admin;

/**
 * What is selected on the admin map: nothing, a plot, or a gap corridor between plots.
 * Records give value equality (used for double-click detection).
 */
public sealed interface MapSelection
        permits MapSelection.None, MapSelection.Plot, MapSelection.VerticalGap,
        MapSelection.HorizontalGap, MapSelection.GapIntersection {

    /** The empty selection. */
    static MapSelection none() {
        return None.INSTANCE;
    }

    /** True for the empty selection. */
    default boolean isNone() {
        return this instanceof None;
    }

    /** The plot index for a {@link Plot}, otherwise -1. */
    default int plotIndexOrMinusOne() {
        return this instanceof Plot p ? p.index() : -1;
    }

    /** Nothing selected. */
    enum None implements MapSelection {
        INSTANCE
    }

    /** A plot, by its grid index. */
    record Plot(int index) implements MapSelection {
    }

    /** The vertical gap right of column {@code betweenCol}, in {@code row}. */
    record VerticalGap(int betweenCol, int row) implements MapSelection {
    }

    /** The horizontal gap below row {@code betweenRow}, in {@code col}. */
    record HorizontalGap(int col, int betweenRow) implements MapSelection {
    }

    /** The crossing of the gaps right of {@code betweenCol} and below {@code betweenRow}. */
    record GapIntersection(int betweenCol, int betweenRow) implements MapSelection {
    }
}
