package com.drarolia.client.gui.admin;

import com.drarolia.network.PlotAdminSnapshot;

/** What the admin map and selection summary need from the screen that shows them. */
public interface PlotAdminGridHost {

    /** The latest snapshot from the server. */
    PlotAdminSnapshot snapshot();

    /** The selected plot index, or -1. */
    int selectedPlotIndex();

    /** Selects a plot by index (-1 clears). */
    void selectPlotIndex(int index);

    /** The current map selection. */
    MapSelection mapSelection();

    /** Sets the map selection ({@code null} clears). */
    void selectMap(MapSelection selection);

    /** Columns shown on the map (the draft value, for the resize preview). */
    int previewPlotsWide();

    /** Rows shown on the map (the draft value, for the resize preview). */
    int previewPlotsHigh();

    /** Whether busy cells show their job percentage. */
    boolean showJobProgressPercent();

    /** Called after the map changed the selection. */
    default void onMapSelectionChanged() {
    }
}
