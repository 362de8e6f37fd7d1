/*
 * Holds what the plot GUI shows for one player's plot and serialises it field by field into a
 * packet buffer. write and read mirror each other purely by position, with no tags or counts, so
 * each component's place in both methods must match the record's declaration order.
 */
package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;

/** What the plot GUI shows of the player's plot, sent with {@link PlotGuiPayload}. */
public record PlotGuiSnapshot(
        int ownedIndex,
        String plotLabel,
        boolean hasPlot,
        boolean busy,
        boolean initialized,
        boolean inBuildDimension,
        int floorIndex,
        boolean selectionComplete,
        int selMinX,
        int selMinY,
        int selMinZ,
        int selMaxX,
        int selMaxY,
        int selMaxZ,
        boolean mayAdmin,
        int maxSelectionBlocks,
        String title,
        boolean hasSavedLayout,
        boolean hasCustomHome,
        boolean regenPrefersSavedLayout) {

    /** Writes every component in declaration order. */
    public void write(FriendlyByteBuf buf) {
        // Each write here has a read at the same position in read: ints as var-ints, strings as
        // UTF, flags as single booleans.
        buf.writeVarInt(ownedIndex);
        buf.writeUtf(plotLabel);
        buf.writeBoolean(hasPlot);
        buf.writeBoolean(busy);
        buf.writeBoolean(initialized);
        buf.writeBoolean(inBuildDimension);
        buf.writeVarInt(floorIndex);
        buf.writeBoolean(selectionComplete);
        // The six selection bounds go out as var-ints; negative coordinates take five bytes each
        // but round-trip unchanged.
        buf.writeVarInt(selMinX);
        buf.writeVarInt(selMinY);
        buf.writeVarInt(selMinZ);
        buf.writeVarInt(selMaxX);
        buf.writeVarInt(selMaxY);
        buf.writeVarInt(selMaxZ);
        buf.writeBoolean(mayAdmin);
        buf.writeVarInt(maxSelectionBlocks);
        buf.writeUtf(title);
        buf.writeBoolean(hasSavedLayout);
        buf.writeBoolean(hasCustomHome);
        buf.writeBoolean(regenPrefersSavedLayout);
    }

    /** Reads a snapshot written by {@link #write}. */
    public static PlotGuiSnapshot read(FriendlyByteBuf buf) {
        // Arguments evaluate left to right, so this read order is the declaration order; swapping
        // two reads of the same type, such as two booleans, would still decode without error but
        // fill the wrong fields.
        return new PlotGuiSnapshot(
                buf.readVarInt(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean());
    }
}
