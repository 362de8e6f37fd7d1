/*
 * Carries one plot GUI action from client to server as two var-ints: the action's ordinal, then
 * its single integer argument. Encode and decode must keep the same field order, and TYPE is the
 * id the packet is known by on the wire.
 */
package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: a {@link PlotAction} by ordinal, with its argument (floor index, regen mode). */
public record PlotActionPayload(int actionOrdinal, int extra) implements CustomPacketPayload {
    public static final Type<PlotActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("build_dim", "plot_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlotActionPayload> STREAM_CODEC =
            StreamCodec.of(PlotActionPayload::encode, PlotActionPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlotActionPayload payload) {
        buf.writeVarInt(payload.actionOrdinal());
        buf.writeVarInt(payload.extra());
    }

    /**
     * Java evaluates constructor arguments left to right, so the first var-int read becomes
     * actionOrdinal and the second becomes extra, matching encode.
     */
    private static PlotActionPayload decode(FriendlyByteBuf buf) {
        return new PlotActionPayload(buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
