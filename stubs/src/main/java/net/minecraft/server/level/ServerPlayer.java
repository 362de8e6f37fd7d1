// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only the members build_dim calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A player on the server. Every chat line it receives is kept in order ({@link #receivedMessages()}), and so
 * is every action-bar line ({@link #actionBarMessages()}); the op level behind {@link #hasPermissions(int)}
 * is set by the host ({@link #setPermissionLevel(int)}).
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    public final MinecraftServer server;
    private int permissionLevel;
    private final List<Component> received = new ArrayList<>();
    private final List<Component> actionBar = new ArrayList<>();

    /** A player in {@code level} at the world spawn (0.5, 64, 0.5). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 64, 0), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** Stand-in only: the op level (0 = none, 4 = full operator). */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /**
     * Only appends to the player's own lists in this stub; the game sends a system-chat packet to
     * the client instead.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBar : received).add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBarLine) {
        sendSystemMessage(message, actionBarLine);
    }

    /** Stand-in only: every chat line received, oldest first. */
    public List<Component> receivedMessages() {
        return Collections.unmodifiableList(received);
    }

    /** Stand-in only: every action-bar line received, oldest first. */
    public List<Component> actionBarMessages() {
        return Collections.unmodifiableList(actionBar);
    }

    /**
     * Moves the player; into another level it leaves the old one, joins the new one and posts
     * PlayerChangedDimensionEvent.
     */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        Level old = level();
        if (old == newLevel) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        ResourceKey<Level> from = old == null ? null : old.dimension();
        if (old != null) {
            old.removeEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        newLevel.addPlayer(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, newLevel.dimension()));
    }

    /** Changes the game mode; false when it already was that mode. */
    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) {
            return false;
        }
        // Sends only the game-event packet in this stub; the game's method also sends the
        // refreshed abilities to the client and handles entering or leaving spectator mode.
        connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, type.getId()));
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    @Override
    public void onUpdateAbilities() {
        connection.send(new ClientboundPlayerAbilitiesPacket(getAbilities()));
    }

    @Override
    public void giveExperiencePoints(int xp) {
        super.giveExperiencePoints(xp);
        sendExperience();
    }

    @Override
    public void giveExperienceLevels(int levels) {
        super.giveExperienceLevels(levels);
        sendExperience();
    }

    private void sendExperience() {
        if (connection != null) {
            connection.send(new ClientboundSetExperiencePacket(experienceProgress, totalExperience, experienceLevel));
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, permissionLevel, getScoreboardName());
    }

    /** One tick of the player: posts PlayerTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Writes position, level, game mode, inventory, experience and abilities. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putString("Dimension", level().dimension().location().toString());
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(getYRot()));
        rot.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rot);
        tag.putFloat("Health", getHealth());
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        ListTag inv = new ListTag();
        Inventory inventory = getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (!s.isEmpty()) {
                CompoundTag item = (CompoundTag) s.save(registryAccess());
                item.putInt("Slot", i);
                inv.add(item);
            }
        }
        tag.put("Inventory", inv);
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpTotal", totalExperience);
        CompoundTag abilities = new CompoundTag();
        // Only the flying flag is written in this stub; the game's abilities compound also holds
        // mayfly, instabuild, invulnerable, mayBuild and both speeds.
        abilities.putBoolean("flying", getAbilities().flying);
        tag.put("abilities", abilities);
        return tag;
    }

    /** Reads what {@link #saveWithoutId} wrote (the level is chosen by the player list). */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (pos.size() == 3) {
            moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rot.getFloat(0), rot.getFloat(1));
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) {
            setHealth(tag.getFloat("Health"));
        }
        gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        Inventory inventory = getInventory();
        inventory.clearContent();
        ListTag inv = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < inv.size(); i++) {
            CompoundTag item = inv.getCompound(i);
            inventory.setItem(item.getInt("Slot"), ItemStack.parseOptional(registryAccess(), item));
        }
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        experienceProgress = tag.getFloat("XpP");
        totalExperience = tag.getInt("XpTotal");
        // Because mayfly is not read from the tag in this stub, flying is restored only when the
        // current abilities already allow it; the game reads every ability flag back from the tag.
        getAbilities().flying = getAbilities().mayfly && tag.getCompound("abilities").getBoolean("flying");
    }

    @Override
    public String toString() {
        return "ServerPlayer['" + getScoreboardName() + "' in " + level().dimension().location() + " at "
                + blockPosition().toShortString() + "]";
    }
}
