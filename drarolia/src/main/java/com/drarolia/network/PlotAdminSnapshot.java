package com.drarolia.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The plot grid as the admin GUI shows it, sent with {@link PlotAdminOpenPayload}.
 * {@code orphanClearPercent} is -1 when no orphan wipe is running.
 */
public record PlotAdminSnapshot(
        int plotsWide,
        int plotsHigh,
        int plotChunkSize,
        int gapChunks,
        List<PlotAdminCell> cells,
        int orphanClearPercent,
        int orphanClearVolumesRemaining) {

    /** Writes every component in declaration order, the cells with a count first. */
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(plotsWide);
        buf.writeVarInt(plotsHigh);
        buf.writeVarInt(plotChunkSize);
        buf.writeVarInt(gapChunks);
        buf.writeVarInt(cells.size());
        for (PlotAdminCell cell : cells) {
            cell.write(buf);
        }
        buf.writeVarInt(orphanClearPercent);
        buf.writeVarInt(orphanClearVolumesRemaining);
    }

    /** Reads a snapshot written by {@link #write}. */
    public static PlotAdminSnapshot read(FriendlyByteBuf buf) {
        int wide = buf.readVarInt();
        int high = buf.readVarInt();
        int chunkSize = buf.readVarInt();
        int gap = buf.readVarInt();
        int count = buf.readVarInt();
        List<PlotAdminCell> cells = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            cells.add(PlotAdminCell.read(buf));
        }
        return new PlotAdminSnapshot(wide, high, chunkSize, gap, List.copyOf(cells), buf.readVarInt(), buf.readVarInt());
    }
}
