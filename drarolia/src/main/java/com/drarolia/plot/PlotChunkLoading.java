package com.drarolia.plot;

import net.minecraft.server.level.ServerLevel;

/** The per-tick block-write budget of plot generation, and the chunk forcing of the footprints being written. */
public final class PlotChunkLoading {
    private static int budget;

    private PlotChunkLoading() {
    }

    /** Runs {@code body} with {@code budget} block writes available to {@link PlotGenerator}. */
    public static void runWithPlotGenBudget(int budget, Runnable body) {
        int outer = PlotChunkLoading.budget;
        PlotChunkLoading.budget = Math.max(0, budget);
        try {
            body.run();
        } finally {
            PlotChunkLoading.budget = outer;
        }
    }

    static boolean hasBudget() {
        return budget > 0;
    }

    static void spend() {
        budget--;
    }

    /** Forces (or releases) every chunk that touches the footprint, so writes land in loaded chunks. */
    static void setForced(ServerLevel level, PlotLayout.PlotBounds b, boolean forced) {
        for (int cx = b.minX() >> 4; cx <= b.maxX() >> 4; cx++) {
            for (int cz = b.minZ() >> 4; cz <= b.maxZ() >> 4; cz++) {
                level.setChunkForced(cx, cz, forced);
            }
        }
    }
}
