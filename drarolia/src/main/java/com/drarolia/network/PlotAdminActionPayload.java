/*
 * Carries one admin GUI action from client to server as five var-ints: the action's ordinal
 * followed by the four integer arguments a, b, c and d. Encode and decode share that fixed order,
 * so adding or moving a field means changing both methods.
 */
package com.drarolia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: a {@link PlotAdminAction} by ordinal with its four arguments. */
public record PlotAdminActionPayload(int actionOrdinal, int a, int b, int c, int d) implements CustomPacketPayload {
    public static final Type<PlotAdminActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("build_dim", "plot_admin_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlotAdminActionPayload> STREAM_CODEC =
            StreamCodec.of(PlotAdminActionPayload::encode, PlotAdminActionPayload::decode);

    private static void encode(FriendlyByteBuf buf, PlotAdminActionPayload payload) {
        // Var-ints take fewer bytes for small non-negative values; a negative argument still
        // round-trips, at five bytes.
        buf.writeVarInt(payload.actionOrdinal());
        buf.writeVarInt(payload.a());
        buf.writeVarInt(payload.b());
        buf.writeVarInt(payload.c());
        buf.writeVarInt(payload.d());
    }

    private static PlotAdminActionPayload decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the five reads fill actionOrdinal, a, b, c and
        // d in the order encode wrote them.
        return new PlotAdminActionPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
