// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetExperiencePacket: only the members build_dim calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/** The player's experience as shown on the client's bar. */
public class ClientboundSetExperiencePacket implements Packet<PacketListener> {
    /**
     * The arguments are ignored here, unlike Minecraft.
     */
    public ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel) {
    }
}
