// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: only the members build_dim calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The players online. Host methods (stand-in only): {@link #login(String, int)}, {@link #logout(ServerPlayer)}.
 * A player's state is saved to {@code <world>/playerdata/<uuid>.dat} on logout and read back on the next login
 * (offline-mode UUID from the name, as the game does).
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A copy, unlike the game, which hands back its live list; changes to the result never reach
     * this list.
     */
    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    /** The online player with this UUID, or null. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Stand-in only: a player joins with the given op level: at its saved place, or new at the overworld spawn
     * (0.5, 64, 0.5) in survival. Posts PlayerLoggedInEvent. A player of the same name already online is logged
     * out first.
     */
    public ServerPlayer login(String name, int opLevel) {
        ServerPlayer old = getPlayerByName(name);
        if (old != null) {
            logout(old);
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CompoundTag saved = readPlayerData(id);
        ServerLevel level = server.overworld();
        if (saved != null) {
            ResourceLocation dim = ResourceLocation.tryParse(saved.getString("Dimension"));
            ServerLevel savedLevel = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
            if (savedLevel != null) {
                level = savedLevel;
            }
        }
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        player.setPermissionLevel(opLevel);
        if (saved != null) {
            player.load(saved);
        }
        players.add(player);
        level.addPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Stand-in only: the player leaves. Posts PlayerLoggedOutEvent, returns the carried stack and crafting grid
     * to the inventory (or drops them), saves the player and takes it out of its level.
     */
    public void logout(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        returnToInventory(player, player.containerMenu.getCarried());
        player.containerMenu.setCarried(ItemStack.EMPTY);
        var craft = player.inventoryMenu.getCraftSlots();
        for (int i = 0; i < craft.getContainerSize(); i++) {
            returnToInventory(player, craft.getItem(i));
        }
        craft.clearContent();
        save(player);
        players.remove(player);
        player.level().removeEntity(player);
    }

    private static void returnToInventory(ServerPlayer player, ItemStack stack) {
        if (!stack.isEmpty() && !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /** Logs every player out (as a stopping server does). */
    public void removeAll() {
        for (ServerPlayer p : getPlayers()) {
            logout(p);
        }
    }

    private Path playerFile(UUID id) {
        return server.getWorldDir().resolve("playerdata").resolve(id + ".dat");
    }

    private void save(ServerPlayer player) {
        try {
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), playerFile(player.getUUID()));
        } catch (IOException e) {
            System.err.println("[players] cannot save " + player.getScoreboardName() + ": " + e);
        }
    }

    private CompoundTag readPlayerData(UUID id) {
        Path file = playerFile(id);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            System.err.println("[players] cannot read " + file + ": " + e);
            return null;
        }
    }
}
