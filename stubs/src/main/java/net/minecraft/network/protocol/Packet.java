// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: only the members build_dim calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A packet sent over a connection. */
public interface Packet<T extends PacketListener> {
}
