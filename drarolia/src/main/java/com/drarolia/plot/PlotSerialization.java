/*
 * Converts a PlotJob to and from an NBT compound under fixed keys, including its resume cursor,
 * progress counts and chunk-forcing flag. writeJob stores the kind by enum name and the floor
 * block by registry id, and it leaves out the floor key when the job has no floor.
 */
package com.drarolia.plot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;

/** NBT form of plot jobs, so a queue in progress survives a restart. */
public final class PlotSerialization {

    private PlotSerialization() {
    }

    public static CompoundTag writeJob(PlotJob job) {
        CompoundTag tag = new CompoundTag();
        tag.putString("kind", job.kind.name());
        tag.putInt("index", job.index);
        if (job.floor != null) {
            tag.putString("floor", BuiltInRegistries.BLOCK.getKey(job.floor).toString());
        }
        tag.putBoolean("include_air", job.includeAir);
        tag.putInt("step", job.step);
        tag.putInt("pos", job.pos);
        tag.putInt("done", job.done);
        tag.putInt("total", job.total);
        tag.putBoolean("chunks_forced", job.chunksForced);
        return tag;
    }

    /** The job, or null for a tag of an unknown kind. */
    public static PlotJob readJob(CompoundTag tag) {
        PlotJob.Kind kind;
        try {
            // valueOf throws for any name that matches no Kind constant, so an unknown kind yields
            // null instead of an exception.
            kind = PlotJob.Kind.valueOf(tag.getString("kind"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // A missing floor key reads back as null, matching writeJob, which omits the key for jobs
        // without a floor.
        Block floor = tag.contains("floor") ? PlotFloorPalette.parseBlockId(tag.getString("floor")) : null;
        PlotJob job = new PlotJob(kind, tag.getInt("index"), floor);
        job.includeAir = tag.getBoolean("include_air");
        job.step = tag.getInt("step");
        job.pos = tag.getInt("pos");
        job.done = tag.getInt("done");
        job.total = tag.getInt("total");
        job.chunksForced = tag.getBoolean("chunks_forced");
        return job;
    }
}
