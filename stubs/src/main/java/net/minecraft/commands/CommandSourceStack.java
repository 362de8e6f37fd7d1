// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: only the members build_dim calls.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: a player (its chat receives the feedback) or the console (feedback is printed as
 * {@code [console] text}).
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    /** Stand-in constructor (the game's takes position, rotation and more). */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel, String textName) {
        // The level and textName arguments are dropped; the game's CommandSourceStack keeps both.
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Sends the message in red. */
    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (entity != null) {
            entity.sendSystemMessage(message);
        } else {
            System.out.println("[console] " + message.getString());
        }
    }
}
