package com.drarolia.plot;

import com.drarolia.network.PlotAdminClearOptions;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/** Builds plot jobs and keeps the store's job queue. */
public final class PlotJobs {

    private PlotJobs() {
    }

    public static PlotJob makeUnclaimedFast(int index) {
        return new PlotJob(PlotJob.Kind.UNCLAIMED_FAST, index, null);
    }

    public static PlotJob makeUnclaimedFull(int index) {
        return new PlotJob(PlotJob.Kind.UNCLAIMED_FULL, index, null);
    }

    public static PlotJob makeClaimedFast(int index, Block floor) {
        return new PlotJob(PlotJob.Kind.CLAIMED_FAST, index, floor);
    }

    public static PlotJob makeClaimedFull(int index, Block floor) {
        return new PlotJob(PlotJob.Kind.CLAIMED_FULL, index, floor);
    }

    public static PlotJob makeAirClear(int index) {
        return new PlotJob(PlotJob.Kind.AIR_CLEAR, index, null);
    }

    public static PlotJob makeRefloor(int index, Block floor) {
        return new PlotJob(PlotJob.Kind.REFLOOR, index, floor);
    }

    public static PlotJob makeLayoutRestore(int index) {
        return new PlotJob(PlotJob.Kind.LAYOUT_RESTORE, index, null);
    }

    public static PlotJob makeClaimedResetAll(int index, Block floor) {
        return new PlotJob(PlotJob.Kind.CLAIMED_RESET_ALL, index, floor);
    }

    /** Copies the admin clear options into the job. Gap wipes are queued by the callers themselves. */
    public static void applyClearOptions(PlotJob job, int clearOptions) {
        job.includeAir = PlotAdminClearOptions.includeAir(clearOptions);
    }

    public static boolean isQueuedOrActive(PlotStore store, int index) {
        PlotJob active = store.activeJob();
        if (active != null && active.index == index) {
            return true;
        }
        for (PlotJob job : store.queue()) {
            if (job.index == index) {
                return true;
            }
        }
        return false;
    }

    /** Appends the job and marks its plot busy; false when the index is out of the grid or already has a job. */
    public static boolean enqueue(PlotStore store, PlotJob job) {
        if (job == null || job.index < 0 || job.index >= PlotLayout.totalPlots(store)
                || isQueuedOrActive(store, job.index)) {
            return false;
        }
        store.queue().addLast(job);
        store.plot(job.index).busy = true;
        store.setDirty();
        return true;
    }

    /** Drops the queued jobs and the active one; their plots are no longer busy. */
    public static void clearQueue(ServerLevel build, PlotStore store) {
        cancelActive(build, store);
        store.setActiveJob(null);
        for (PlotJob job : store.queue()) {
            PlotStore.PlotEntry e = store.plotIfPresent(job.index);
            if (e != null) {
                e.busy = false;
            }
        }
        store.queue().clear();
        store.setDirty();
    }

    /** Releases the active job's plot and chunks; the caller then drops the job. */
    public static void cancelActive(ServerLevel build, PlotStore store) {
        PlotJob active = store.activeJob();
        if (active == null) {
            return;
        }
        PlotStore.PlotEntry e = store.plotIfPresent(active.index);
        if (e != null) {
            e.busy = false;
        }
        if (active.chunksForced && build != null) {
            PlotChunkLoading.setForced(build, PlotLayout.bounds(store, active.index), false);
            active.chunksForced = false;
        }
        store.setDirty();
    }

    /**
     * Queues a full regeneration of every plot of the grid (claimed plots only when {@code includeClaimed}), and with
     * the gap option the wipes of the gaps between them.
     */
    public static void queueLayoutRebuild(MinecraftServer server, boolean includeClaimed, int clearOpts) {
        PlotStore store = PlotStore.get(server.overworld());
        for (int i = 0; i < PlotLayout.totalPlots(store); i++) {
            PlotStore.PlotEntry e = store.plotIfPresent(i);
            PlotJob job;
            if (e != null && e.claimed) {
                if (!includeClaimed) {
                    continue;
                }
                job = makeClaimedFull(i, PlotFloorPalette.blockForKey(e.floorKey));
            } else {
                job = makeUnclaimedFull(i);
            }
            applyClearOptions(job, clearOpts);
            enqueue(store, job);
        }
        if (PlotAdminClearOptions.includeGap(clearOpts)) {
            List<PlotLayout.PlotBounds> gaps = PlotLayout.interPlotGapFootprints(store);
            if (!gaps.isEmpty()) {
                store.enqueueOrphanFootprintWipes(gaps, false);
            }
        }
    }
}
