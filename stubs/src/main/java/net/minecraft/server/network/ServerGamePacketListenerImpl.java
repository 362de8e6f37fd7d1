// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: only the members build_dim calls.
package net.minecraft.server.network;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.StandInNetwork;

/**
 * A player's connection on the server. A custom payload packet goes to the stand-in network
 * ({@code StandInNetwork.sendToClient}); other packets are dropped.
 */
public class ServerGamePacketListenerImpl implements PacketListener {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Packets other than custom payloads are dropped; the game sends every packet.
     */
    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            StandInNetwork.sendToClient(player, custom.payload());
        }
    }
}
