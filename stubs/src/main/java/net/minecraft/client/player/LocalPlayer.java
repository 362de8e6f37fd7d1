// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only the members build_dim calls.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The client's own player. Chat and action-bar lines it is shown are kept, in order, for reading. */
public class LocalPlayer extends Player {
    private final List<Component> chat = new ArrayList<>();
    private final List<Component> actionBar = new ArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile, BlockPos pos) {
        super(level, pos, 0.0F, profile);
    }

    /** Chat lines go to {@link #receivedMessages()}, action-bar lines to {@link #actionBarMessages()}. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? this.actionBar : this.chat).add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // The line is only stored; Minecraft's LocalPlayer puts it in the on-screen chat.
        this.chat.add(message);
    }

    /** Stand-in only: the chat lines shown to this player, oldest first. */
    public List<Component> receivedMessages() {
        return Collections.unmodifiableList(chat);
    }

    /** Stand-in only: the action-bar lines shown to this player, oldest first. */
    public List<Component> actionBarMessages() {
        return Collections.unmodifiableList(actionBar);
    }
}
