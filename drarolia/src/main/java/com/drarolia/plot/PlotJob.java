package com.drarolia.plot;

import net.minecraft.world.level.block.Block;

/**
 * One queued terrain job for a plot. The cursor ({@link #step}, {@link #pos}) says where the generator stopped, so a
 * job resumes on the next tick or after a restart.
 */
public final class PlotJob {

    /** What a job rewrites; the bands are listed in {@link PlotGenerator}. */
    public enum Kind {
        UNCLAIMED_FAST, UNCLAIMED_FULL, CLAIMED_FAST, CLAIMED_FULL, AIR_CLEAR, REFLOOR, LAYOUT_RESTORE, CLAIMED_RESET_ALL;

        boolean unclaimed() {
            return this == UNCLAIMED_FAST || this == UNCLAIMED_FULL;
        }
    }

    final Kind kind;
    final int index;
    /** Floor block of claimed-plot jobs; null for unclaimed plots (stone) and jobs without a floor. */
    final Block floor;
    /** Clear option: also sweep the void below the plot's bedrock layer. */
    boolean includeAir;
    /** Pass of the job being written, and the position inside that pass. */
    int step;
    int pos;
    /** Writes done and planned, for the admin progress. */
    int done;
    int total;
    boolean chunksForced;

    PlotJob(Kind kind, int index, Block floor) {
        this.kind = kind;
        this.index = index;
        this.floor = floor;
    }
}
