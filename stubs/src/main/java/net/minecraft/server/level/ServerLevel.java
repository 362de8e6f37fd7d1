// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only the members build_dim calls.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level on the server: its saved data ({@code <levelDir>/data}), forced chunks and players. The stand-in
 * keeps its blocks and forced chunks in {@code <levelDir>/stand_in_blocks.dat} (the game uses region files).
 */
public class ServerLevel extends Level {
    private static final String BLOCKS_FILE = "stand_in_blocks.dat";

    private final MinecraftServer server;
    private final Path levelDir;
    private final DimensionDataStorage dataStorage;
    private final LongSet forcedChunks = new LongOpenHashSet();

    /** Stand-in constructor: a level of {@code server} stored in {@code levelDir}; loads saved blocks. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path levelDir) {
        super(dimension, false);
        this.server = server;
        this.levelDir = levelDir;
        this.dataStorage = new DimensionDataStorage(levelDir.resolve("data"), server.registryAccess());
        loadBlocks();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Forces (or releases) a chunk; true when that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        // Only records the packed position in this stub; the game also stores it in the
        // forced-chunk saved data and adds or removes a chunk ticket, which keeps the chunk
        // loaded.
        long key = net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ);
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** The forced chunks as packed ChunkPos longs. */
    public LongSet getForcedChunks() {
        return LongSets.unmodifiable(forcedChunks);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }

    /** Stand-in only: puts an arriving player into the level (no join event, as the stand-in's players are not cancellable). */
    public void addPlayer(ServerPlayer player) {
        addEntityQuietly(player);
    }

    /** Writes saved data, blocks and forced chunks. */
    public void save() {
        dataStorage.save();
        saveBlocks();
    }

    private void saveBlocks() {
        Long2ObjectMap<BlockState> blocks = storedBlocks();
        Map<Block, Integer> paletteIndex = new HashMap<>();
        ListTag palette = new ListTag();
        long[] positions = new long[blocks.size()];
        int[] states = new int[blocks.size()];
        int i = 0;
        for (Long2ObjectMap.Entry<BlockState> e : blocks.long2ObjectEntrySet()) {
            Block block = e.getValue().getBlock();
            Integer idx = paletteIndex.get(block);
            if (idx == null) {
                idx = palette.size();
                paletteIndex.put(block, idx);
                palette.add(StringTag.valueOf(BuiltInRegistries.BLOCK.getKey(block).toString()));
            }
            positions[i] = e.getLongKey();
            states[i] = idx;
            i++;
        }
        CompoundTag root = new CompoundTag();
        root.put("palette", palette);
        root.putLongArray("positions", positions);
        root.putIntArray("states", states);
        root.putLongArray("forced_chunks", forcedChunks.toLongArray());
        try {
            NbtIo.writeCompressed(root, levelDir.resolve(BLOCKS_FILE));
        } catch (IOException e) {
            System.err.println("[level] cannot save blocks of " + dimension().location() + ": " + e);
        }
    }

    private void loadBlocks() {
        Path file = levelDir.resolve(BLOCKS_FILE);
        if (!Files.exists(file)) {
            return;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            ListTag paletteTag = root.getList("palette", StringTag.TAG_STRING);
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < paletteTag.size(); i++) {
                // Each saved id comes back as that block's default state, so block-state
                // properties do not survive a save and reload here, unlike the game's chunk
                // storage, which keeps full states.
                palette.add(BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(paletteTag.getString(i))).defaultBlockState());
            }
            long[] positions = root.getLongArray("positions");
            int[] states = root.getIntArray("states");
            Long2ObjectMap<BlockState> blocks = storedBlocks();
            for (int i = 0; i < positions.length && i < states.length; i++) {
                BlockState s = palette.get(states[i]);
                if (!s.isAir()) {
                    blocks.put(positions[i], s);
                }
            }
            for (long c : root.getLongArray("forced_chunks")) {
                forcedChunks.add(c);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[level] cannot load blocks of " + dimension().location() + ": " + e);
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
