/*
 * Runs once per server tick: it advances the stored tick clock and queues a layout rebuild when
 * the stored layout version differs. It then spends a block budget on orphan footprint wipes in
 * the build level, and every interval ticks it advances one plot generation job. A job is taken
 * from the queue head when none is active.
 */
package com.drarolia.plot;

import com.drarolia.DraroLiaMod;
import com.drarolia.config.DraroLiaConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class PlotTickProcessor {

    private PlotTickProcessor() {}

    public static void onServerTick(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        PlotStore store = PlotStore.get(overworld);
        store.tickClock();

        ensureLayout(server, store);

        ServerLevel build = PlotLayout.buildLevel(server);
        int cfgBudget = DraroLiaConfig.BLOCKS_PER_TICK.get();
        // Clamped to at least 1, so the modulo below never divides by zero.
        int interval = Math.max(1, DraroLiaConfig.PLOTGEN_INTERVAL_TICKS.get());
        boolean plotTick = store.tickClockValue() % interval == 0;
        boolean plotHasWork = store.activeJob() != null || !store.queue().isEmpty();
        boolean orphans = build != null && store.hasOrphanFootprintWipes();
        boolean splitBudget = orphans && plotTick && plotHasWork;

        // When both kinds of work are due, each gets at least 4096. With a budget of 10000 the
        // split is 5000 and 5000. With 6000 it is 4096 and max(4096, 1904) = 4096, so the total
        // can exceed the configured budget.
        int orphanBudget = 0;
        if (orphans) {
            orphanBudget = splitBudget ? Math.max(4096, cfgBudget / 2) : cfgBudget;
        }
        if (orphanBudget > 0) {
            store.tickOrphanFootprintWipes(build, orphanBudget);
        }

        // Orphan wipes run on every tick that has a build level, but plot jobs run only on
        // interval ticks.
        if (!plotTick || build == null || !plotHasWork) {
            return;
        }

        int plotBudget = splitBudget ? Math.max(4096, cfgBudget - orphanBudget) : cfgBudget;
        PlotChunkLoading.runWithPlotGenBudget(plotBudget, () -> {
            PlotJob active = store.activeJob();
            if (active == null) {
                active = store.queue().pollFirst();
                store.setActiveJob(active);
                // Marks the store dirty so the job just taken from the queue is saved.
                store.setDirty();
            }
            if (active == null) {
                return;
            }

            try {
                PlotJob next = PlotGenerator.advance(build, store, active);
                // A null result leaves no active job, so a later interval tick takes the next
                // queued job.
                store.setActiveJob(next);
            } catch (Throwable t) {
                DraroLiaMod.LOGGER.error("DraroLia plot generation failed (plot index {})", active.index, t);
                // A failing job is cancelled and dropped rather than retried on every tick.
                PlotJobs.cancelActive(build, store);
                store.setActiveJob(null);
            }
        });
    }

    /**
     * Only a version mismatch triggers the rebuild, and the version is stored first, so the
     * rebuild is queued once per change.
     */
    private static void ensureLayout(MinecraftServer server, PlotStore store) {
        if (PlotStore.LAYOUT_VERSION.equals(store.layoutVersion())) {
            return;
        }
        store.setLayoutVersion(PlotStore.LAYOUT_VERSION);
        PlotJobs.queueLayoutRebuild(server, true, 0);
    }
}
