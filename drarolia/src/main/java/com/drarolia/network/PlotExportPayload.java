/*
 * Sends a saved floor schematic from server to client as a file name and the gzip-compressed NBT
 * bytes. The name goes out as a UTF string and the bytes as a length-prefixed array, and decode
 * reads them back in the same order.
 */
package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: a saved floor schematic (gzip NBT) for the client's exports folder. */
public record PlotExportPayload(String filename, byte[] nbtGzip) implements CustomPacketPayload {
    public static final Type<PlotExportPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("build_dim", "plot_export"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlotExportPayload> STREAM_CODEC =
            StreamCodec.of(PlotExportPayload::encode, PlotExportPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlotExportPayload payload) {
        buf.writeUtf(payload.filename());
        // writeByteArray puts the array length first as a var-int, which readByteArray uses to
        // know how many bytes to take.
        buf.writeByteArray(payload.nbtGzip());
    }

    private static PlotExportPayload decode(FriendlyByteBuf buf) {
        return new PlotExportPayload(buf.readUtf(), buf.readByteArray());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
