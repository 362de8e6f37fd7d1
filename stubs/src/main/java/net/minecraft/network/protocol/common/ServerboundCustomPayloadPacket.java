// Stand-in for Minecraft's net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket: only the members build_dim calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A custom payload going from the client to the server. */
public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<PacketListener> {
}
