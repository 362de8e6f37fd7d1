// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket: only the members build_dim calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

/** The player's abilities (flying, instant build, ...) as sent to the client. */
public class ClientboundPlayerAbilitiesPacket implements Packet<PacketListener> {
    /**
     * The abilities are ignored here; Minecraft's packet copies them.
     */
    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
    }
}
