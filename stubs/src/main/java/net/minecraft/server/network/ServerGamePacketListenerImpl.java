// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: only the members build_dim calls.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.StandInNetwork;

/**
 * A player's connection on the server. A custom payload packet goes to the stand-in network
 * ({@code StandInNetwork.sendToClient}); other packets are kept (the last 256) for reading.
 */
public class ServerGamePacketListenerImpl implements PacketListener {
    private static final int KEEP = 256;

    public final ServerPlayer player;
    private final Deque<Packet<?>> sent = new ArrayDeque<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            StandInNetwork.sendToClient(player, custom.payload());
            return;
        }
        if (sent.size() >= KEEP) {
            sent.removeFirst();
        }
        sent.addLast(packet);
    }
}
