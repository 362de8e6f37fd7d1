// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: only the members build_dim calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResources;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The game server of one world folder. It makes {@code minecraft:overworld} (stored in the world folder) and
 * one level for each {@code data/<ns>/dimension/<id>.json} on the class path (stored in
 * {@code dimensions/<ns>/<id>}). Host methods (stand-in only): {@link #MinecraftServer(Path)},
 * {@link #tickServer()}, {@link #stop()}, {@link #current()}, {@link #getWorldDir()}.
 */
public class MinecraftServer {
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([a-z0-9_.-]+)/dimension/([a-z0-9_./-]+)\\.json");
    private static volatile MinecraftServer current;

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean running = true;

    public MinecraftServer(Path worldDir) {
        Bootstrap.bootStrap();
        this.worldDir = worldDir.toAbsolutePath();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, this.worldDir));
        for (ClassPathResources.Resource r : ClassPathResources.find(DIMENSION_FILE)) {
            Matcher m = DIMENSION_FILE.matcher(r.path());
            if (!m.matches()) {
                continue;
            }
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)));
            if (!levels.containsKey(key)) {
                Path dir = this.worldDir.resolve("dimensions").resolve(m.group(1)).resolve(m.group(2));
                levels.put(key, new ServerLevel(this, key, dir));
            }
        }
        this.playerList = new PlayerList(this);
        current = this;
    }

    /** Stand-in only: the running server, or null. */
    public static MinecraftServer current() {
        return current;
    }

    /** Stand-in only: the world folder. */
    public Path getWorldDir() {
        return worldDir;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The level of a dimension, or null. */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        // Always empty here; Minecraft's server returns its full frozen registries.
        return RegistryAccess.EMPTY;
    }

    /** Queues a task to run at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Stand-in only: one server tick. Runs the tasks queued before it (tasks they queue wait for the next
     * tick), ticks every level, posts PlayerTickEvent.Post for each player, then ServerTickEvent.Post.
     */
    public void tickServer() {
        int n = tasks.size();
        for (int i = 0; i < n; i++) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[server] task failed: " + e);
                e.printStackTrace();
            }
        }
        List<ServerPlayer> players = new ArrayList<>(playerList.getPlayers());
        for (ServerPlayer p : players) {
            if (!p.isRemoved()) {
                p.tick();
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** A console source with full permissions. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, 4, "Server");
    }

    /** Stand-in only: logs every player out, saves every level's data and blocks, and ends the server. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        playerList.removeAll();
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        if (current == this) {
            current = null;
        }
    }
}
