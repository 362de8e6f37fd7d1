// Stand-in for Minecraft's net.minecraft.world.level.Level: only the members build_dim calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: blocks by position (only non-air blocks are stored; build height -64..319) and entities.
 * Every accepted block write is counted ({@link #blockWrites()}, stand-in only).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final Long2ObjectMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long blockWrites;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server running this level, or null on the client. */
    public MinecraftServer getServer() {
        // Always null here, even on a server-side level, unlike Minecraft's server levels.
        return null;
    }

    /** A lookup over a built-in registry (blocks or items). */
    @SuppressWarnings("unchecked")
    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        if (registryKey.equals(Registries.BLOCK)) {
            return (HolderLookup<T>) HolderLookup.of(BuiltInRegistries.BLOCK);
        }
        if (registryKey.equals(Registries.ITEM)) {
            return (HolderLookup<T>) HolderLookup.of(BuiltInRegistries.ITEM);
        }
        // Minecraft gives lookups for every registry; this stub knows only blocks and items.
        throw new IllegalStateException("Missing registry: " + registryKey.location());
    }

    @Override
    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    /** One above the highest block y. */
    @Override
    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    public int getHeight() {
        return MAX_BUILD_HEIGHT - MIN_BUILD_HEIGHT;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    /** Sets a block; false outside the build height or when nothing changed. Counts as a block write. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        // The flags are ignored: no neighbour updates, block entities or client sync happen,
        // unlike Minecraft.
        blockWrites++;
        long key = pos.asLong();
        BlockState old = state.isAir() ? blocks.remove(key) : blocks.put(key, state);
        if (old == null) {
            old = Blocks.AIR.defaultBlockState();
        }
        return old != state;
    }

    /** Breaks a block; with {@code dropBlock} its item falls on a server level. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState old = getBlockState(pos);
        if (old.isAir()) {
            return false;
        }
        boolean changed = setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (changed && dropBlock && !isClientSide) {
            // Drops exactly one of the block's item, where Minecraft rolls the block's loot table.
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(old.getBlock().asItem())));
        }
        return changed;
    }

    /** Stand-in only: how many block writes this level has taken. */
    public long blockWrites() {
        return blockWrites;
    }

    /** Stand-in only: the stored (non-air) blocks by packed position, for saving. */
    protected Long2ObjectMap<BlockState> storedBlocks() {
        return blocks;
    }

    /** Adds an entity; on a server level EntityJoinLevelEvent is posted first, and cancelling it keeps it out. */
    public boolean addFreshEntity(Entity entity) {
        if (!isClientSide && NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Stand-in only: puts an entity (a player arriving) into the list without an event. */
    protected void addEntityQuietly(Entity entity) {
        entity.setLevel(this);
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** Stand-in only: takes an entity out of the list (called by {@link Entity#remove}). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    /** The entities of a class whose position lies in the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            // Tests only the entity's position; Minecraft takes entities whose bounding box meets
            // the box.
            if (type.isInstance(e) && !e.isRemoved() && box.contains(e.getX(), e.getY(), e.getZ())) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }
}
