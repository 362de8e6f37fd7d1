package com.drarolia.plot;

/** Job progress of one plot for the admin map. */
public final class PlotAdminJobProgress {

    private PlotAdminJobProgress() {
    }

    /** 0..100 for the running job, 0 for a queued one, -1 when the plot is not busy or has no job. */
    public static int percentForSnapshot(PlotStore store, int index, boolean busy) {
        if (!busy) {
            return -1;
        }
        PlotJob active = store.activeJob();
        if (active != null && active.index == index) {
            return active.total <= 0 ? 0 : (int) Math.min(100L, active.done * 100L / active.total);
        }
        return PlotJobs.isQueuedOrActive(store, index) ? 0 : -1;
    }
}
