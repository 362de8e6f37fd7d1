/*
 * Turns the store's queue of footprint wipes into one percentage for the admin banner.
 */
package com.drarolia.plot;

/** Progress of the footprint-wipe batch for the admin banner. */
public final class PlotAdminOrphanProgress {

    private PlotAdminOrphanProgress() {
    }

    /** 0..99 while wipes are queued, -1 when none are. */
    public static int percentForSnapshot(PlotStore store) {
        PlotOrphanFootprintWiper.Task head = store.peekOrphanFootprintWipeHead();
        if (head == null) {
            return -1;
        }
        double headDone = 0;
        if (head.phase >= 2) {
            headDone = 1;
        } else if (head.phase == 1 && head.topY > head.bottomY) {
            // Phase 1 credits the share of layers between topY and the cursor as done; phase 2 or
            // later counts the head as finished.
            headDone = (head.topY - head.cursorY) / (double) (head.topY - head.bottomY + 1);
        }
        // The denominator grows when the completed wipes plus the still-queued ones exceed the
        // batch target; for example, target 4, completed 1 and queue 5 give 6, and a half-done
        // head then shows (1 + 0.5) * 100 / 6 = 25.
        int target = Math.max(store.orphanWipeBatchTarget(), store.orphanWipeBatchCompleted() + volumesRemaining(store));
        int pct = (int) ((store.orphanWipeBatchCompleted() + headDone) * 100 / target);
        return Math.max(0, Math.min(99, pct));
    }

    public static int volumesRemaining(PlotStore store) {
        return store.orphanFootprintWipeQueueSize();
    }
}
