/*
 * Wraps a PlotAdminSnapshot so the server can send it to the client as a custom packet. The
 * payload adds no bytes of its own: encode delegates to the snapshot's write and decode to
 * PlotAdminSnapshot.read, so the wire format is exactly the snapshot's and changes whenever the
 * snapshot's does.
 */
package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: opens or refreshes the plot admin GUI with this snapshot. */
public record PlotAdminOpenPayload(PlotAdminSnapshot snapshot) implements CustomPacketPayload {
    public static final Type<PlotAdminOpenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("build_dim", "plot_admin_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlotAdminOpenPayload> STREAM_CODEC =
            StreamCodec.of(PlotAdminOpenPayload::encode, PlotAdminOpenPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlotAdminOpenPayload payload) {
        payload.snapshot().write(buf);
    }

    private static PlotAdminOpenPayload decode(FriendlyByteBuf buf) {
        // read must consume exactly what write produced, since the snapshot is the only content of
        // this payload.
        return new PlotAdminOpenPayload(PlotAdminSnapshot.read(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
