// Stand-in for Minecraft's net.minecraft.network.PacketListener: only the members build_dim calls.
package net.minecraft.network;

/** Something that handles packets of a connection. */
public interface PacketListener {
}
