package com.drarolia.network;

/** Reads the clear-option bits the admin screen packs into an admin payload (bit 1 air, bit 2 gap). */
public final class PlotAdminClearOptions {

    private PlotAdminClearOptions() {
    }

    /** Whether the void below the plot's bedrock is cleared as well. */
    public static boolean includeAir(int opts) {
        return (opts & 1) != 0;
    }

    /** Whether the gap around the plot is cleared as well. */
    public static boolean includeGap(int opts) {
        return (opts & 2) != 0;
    }
}
