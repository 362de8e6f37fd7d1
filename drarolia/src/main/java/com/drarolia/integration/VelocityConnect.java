/*
 * Asks the proxy to move a player to a named backend server by sending a bungeecord Connect plugin
 * message over the player's connection. A null or blank name sends nothing and returns false;
 * otherwise the trimmed name is sent and true is returned.
 */
package com.drarolia.integration;

import com.drarolia.DraroLiaMod;
import com.drarolia.network.BungeeConnectPayload;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends a Bungee-compatible {@code Connect} payload to move the player to another proxy server.
 */
public final class VelocityConnect {

    private VelocityConnect() {
    }

    public static boolean connect(ServerPlayer player, String velocityServerName) {
        if (velocityServerName == null || velocityServerName.isBlank()) {
            return false;
        }
        // Trimming means " lobby " is sent as "lobby", and the log line shows exactly the name
        // that is sent.
        String name = velocityServerName.trim();
        DraroLiaMod.LOGGER.info("Sending Velocity Connect for {} -> {}", player.getGameProfile().getName(), name);
        player.connection.send(new ClientboundCustomPayloadPacket(new BungeeConnectPayload(name)));
        return true;
    }
}
