/*
 * Sends a floor schematic file the player picked from client to server as one length-prefixed byte
 * array of gzip-compressed NBT. The payload neither unpacks nor checks the bytes; decode returns
 * them exactly as they arrived.
 */
package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: a floor schematic file (gzip NBT) the player chose to load into the plot. */
public record PlotImportFloorPayload(byte[] nbtGzip) implements CustomPacketPayload {
    public static final Type<PlotImportFloorPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("build_dim", "plot_import_floor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlotImportFloorPayload> STREAM_CODEC =
            StreamCodec.of(PlotImportFloorPayload::encode, PlotImportFloorPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlotImportFloorPayload payload) {
        buf.writeByteArray(payload.nbtGzip());
    }

    private static PlotImportFloorPayload decode(FriendlyByteBuf buf) {
        // readByteArray takes its length from the var-int prefix that writeByteArray wrote ahead
        // of the bytes.
        return new PlotImportFloorPayload(buf.readByteArray());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
