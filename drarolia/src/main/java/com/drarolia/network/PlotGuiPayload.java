/*
 * Wraps a PlotGuiSnapshot as the custom packet that opens the player's plot GUI. Encode and decode
 * only delegate to the snapshot's write and read, so the packet's bytes are the snapshot's, and a
 * field added there must go into both of its methods at the same position.
 */
package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: opens the plot GUI with this snapshot. */
public record PlotGuiPayload(PlotGuiSnapshot snapshot) implements CustomPacketPayload {
    public static final Type<PlotGuiPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("build_dim", "plot_gui"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlotGuiPayload> STREAM_CODEC =
            StreamCodec.of(PlotGuiPayload::encode, PlotGuiPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlotGuiPayload payload) {
        payload.snapshot().write(buf);
    }

    private static PlotGuiPayload decode(FriendlyByteBuf buf) {
        return new PlotGuiPayload(PlotGuiSnapshot.read(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
