/*
 * Carries a bungeecord Connect request on the bungeecord:main channel, whose body is two Java
 * modified-UTF-8 strings, each with a two-byte length prefix: the subchannel "Connect" followed by
 * the server name. Encoding builds that body in a byte array and copies it into the buffer.
 * Decoding reads every remaining byte back and yields an empty server name for anything that is
 * not a well-formed Connect message.
 */
package com.drarolia.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BungeeConnectPayload(String serverName) implements CustomPacketPayload {
    public static final ResourceLocation CHANNEL = ResourceLocation.fromNamespaceAndPath("bungeecord", "main");
    public static final Type<BungeeConnectPayload> TYPE = new Type<>(CHANNEL);

    public static final StreamCodec<RegistryFriendlyByteBuf, BungeeConnectPayload> STREAM_CODEC =
            StreamCodec.of(BungeeConnectPayload::encode, BungeeConnectPayload::decode);

    private static void encode(FriendlyByteBuf buf, BungeeConnectPayload payload) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // A name whose encoded form exceeds 65535 bytes makes writeUTF throw, which surfaces
            // as the IllegalStateException below.
            out.writeUTF("Connect");
            out.writeUTF(payload.serverName());
            out.flush();
            buf.writeBytes(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Failed to encode bungeecord Connect payload", e);
        }
    }

    private static BungeeConnectPayload decode(FriendlyByteBuf buf) {
        // Consumes all readable bytes, since the body carries no outer length of its own.
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            String sub = in.readUTF();
            if (!"Connect".equals(sub)) {
                return new BungeeConnectPayload("");
            }
            return new BungeeConnectPayload(in.readUTF());
        } catch (IOException e) {
            return new BungeeConnectPayload("");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
