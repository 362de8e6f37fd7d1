package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One plot of the admin map. {@code ownerName} is empty when unclaimed; {@code jobProgressPercent}
 * is -1 when no job progress is known.
 */
public record PlotAdminCell(
        int index,
        String label,
        boolean claimed,
        boolean busy,
        boolean initialized,
        String ownerName,
        int jobProgressPercent) {

    /** Writes every component in declaration order. */
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(index);
        buf.writeUtf(label);
        buf.writeBoolean(claimed);
        buf.writeBoolean(busy);
        buf.writeBoolean(initialized);
        buf.writeUtf(ownerName);
        buf.writeVarInt(jobProgressPercent);
    }

    /** Reads a cell written by {@link #write}. */
    public static PlotAdminCell read(FriendlyByteBuf buf) {
        return new PlotAdminCell(
                buf.readVarInt(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readUtf(),
                buf.readVarInt());
    }
}
