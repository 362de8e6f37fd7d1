// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundGameEventPacket: only the members build_dim calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/** A game state change for the client (for example the game mode, as a float parameter). */
public class ClientboundGameEventPacket implements Packet<PacketListener> {
    public static final Type CHANGE_GAME_MODE = new Type(3);

    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) {
        this.event = event;
        this.param = param;
    }

    @Override
    public String toString() {
        return "ClientboundGameEventPacket{event=" + event.id + ", param=" + param + "}";
    }

    /** The kind of game event. */
    public static class Type {
        final int id;

        public Type(int id) {
            this.id = id;
        }
    }
}
