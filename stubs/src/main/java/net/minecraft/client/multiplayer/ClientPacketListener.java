// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: only the members build_dim calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.neoforged.neoforge.network.StandInNetwork;

/** The client's connection to the server: custom payload packets go to the stand-in network. */
public class ClientPacketListener {
    public ClientPacketListener(Minecraft minecraft) {
    }

    /** Sends a packet to the server. Only custom payload packets exist in the stand-in. */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            StandInNetwork.sendToServer(custom.payload());
            return;
        }
        throw new UnsupportedOperationException("The stand-in client cannot send " + packet.getClass().getName());
    }
}
