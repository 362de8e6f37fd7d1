/*
 * Captures everything a server player carries into a map from string slot keys to saved item tags,
 * and can write that state back onto a player. The map covers the main inventory, the equipment
 * slots, the stack held on the cursor, the equipped Curios slots and the cosmetic armor slots,
 * plus experience. capture fills a snapshot from the live player. apply first wipes the player
 * through clearLiveInventory and then refills every surface from the map, so any slot with no key
 * ends up empty. saveTag and loadTag turn the snapshot into a CompoundTag holding a "slots" list
 * and three experience fields, and back again.
 */
package com.drarolia.plot.inventory;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public final class PlayerInventorySnapshot {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Looked up by name with Class.forName, so this class needs no compile-time dependency on
     * Curios.
     */
    private static final String CURIOS_API = "top.theillusivec4.curios.api.CuriosApi";

    /**
     * Keys are built by slotKey, such as "vanilla:5" or "equipment:head". Only non-empty stacks
     * get an entry. Insertion order is kept, so saveTag writes entries in capture order.
     */
    private final Map<String, CompoundTag> slots = new LinkedHashMap<>();
    private int totalExperience;
    private int experienceLevel;
    private float experienceProgress;

    private PlayerInventorySnapshot() {
    }

    /**
     * The registry provider from the player is needed to encode item data into NBT. The same
     * provider kind is used to decode it in apply.
     */
    public static PlayerInventorySnapshot capture(ServerPlayer player) {
        HolderLookup.Provider registries = player.registryAccess();
        PlayerInventorySnapshot snap = new PlayerInventorySnapshot();
        Inventory inv = player.getInventory();
        // Every container slot is walked. In vanilla this includes the armor and offhand slots, so
        // those stacks are stored under both a "vanilla:" key and an "equipment:" key. On apply,
        // both writes put back an equal stack.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            putStack(snap.slots, slotKey("vanilla", i), inv.getItem(i), registries);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            putStack(snap.slots, slotKey("equipment", slot.getName()), player.getItemBySlot(slot), registries);
        }
        // The cursor stack belongs to the open menu, so it can only be read when a menu exists.
        if (player.containerMenu != null) {
            putStack(snap.slots, "cursor", player.containerMenu.getCarried(), registries);
        }
        // Each of these returns without change when its mod is not loaded. Reflective errors are
        // logged rather than thrown, so the vanilla data captured above is kept either way.
        captureCurios(player, snap.slots, registries);
        captureCosmeticArmor(player, snap.slots, registries);
        snap.totalExperience = player.totalExperience;
        snap.experienceLevel = player.experienceLevel;
        snap.experienceProgress = player.experienceProgress;
        return snap;
    }

    /**
     * Order matters here. The player is cleared first, then the vanilla slots, equipment, cursor,
     * Curios, cosmetic armor and experience are written in turn.
     */
    public void apply(ServerPlayer player) {
        HolderLookup.Provider registries = player.registryAccess();
        // Clearing first means that a surface with no saved entries, such as Curios slots that
        // were empty at capture, ends up empty instead of keeping the player's current items.
        clearLiveInventory(player);

        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // A missing key makes slots.get return null, and readStack turns that into
            // ItemStack.EMPTY. This is how slots that were empty at capture are restored.
            inv.setItem(i, readStack(slots.get(slotKey("vanilla", i)), registries));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            player.setItemSlot(slot, readStack(slots.get(slotKey("equipment", slot.getName())), registries));
        }
        if (player.containerMenu != null) {
            player.containerMenu.setCarried(readStack(slots.get("cursor"), registries));
        }
        restoreCurios(player, slots, registries);
        restoreCosmeticArmor(player, slots, registries);
        player.totalExperience = totalExperience;
        player.experienceLevel = experienceLevel;
        player.experienceProgress = experienceProgress;
        // The experience fields are assigned directly. This packet sends the restored bar
        // progress, total and level to the client straight away.
        player.connection.send(new ClientboundSetExperiencePacket(
                player.experienceProgress,
                player.totalExperience,
                player.experienceLevel));
    }

    /**
     * This is public and static, so callers can empty a player without holding a snapshot. It
     * covers the same surfaces that capture reads.
     */
    public static void clearLiveInventory(ServerPlayer player) {
        player.getInventory().clearContent();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            player.setItemSlot(slot, ItemStack.EMPTY);
        }
        if (player.containerMenu != null) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
        }
        clearCurios(player);
        clearCosmeticArmor(player);
    }

    /**
     * Output shape: {slots:[{key:"vanilla:0", stack:{...}}, ...], xp_total, xp_level,
     * xp_progress}. Each stack tag is copied, so changing the returned tree does not alter this
     * snapshot.
     */
    public CompoundTag saveTag() {
        CompoundTag root = new CompoundTag();
        ListTag slotList = new ListTag();
        for (var e : slots.entrySet()) {
            // putStack never stores an empty tag, but entries that came through loadTag may be
            // empty, and those are dropped here.
            if (e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putString("key", e.getKey());
            entry.put("stack", e.getValue().copy());
            slotList.add(entry);
        }
        root.put("slots", slotList);
        root.putInt("xp_total", totalExperience);
        root.putInt("xp_level", experienceLevel);
        root.putFloat("xp_progress", experienceProgress);
        return root;
    }

    /**
     * The result is empty when the root is null or empty, or when it has no "slots" list. A root
     * without xp fields still loads, with experience read as zero.
     */
    public static Optional<PlayerInventorySnapshot> loadTag(CompoundTag root) {
        if (root == null || root.isEmpty() || !root.contains("slots", Tag.TAG_LIST)) {
            return Optional.empty();
        }
        PlayerInventorySnapshot snap = new PlayerInventorySnapshot();
        // If the list's element type is not compound, getList returns an empty list, and the
        // snapshot then holds no items.
        ListTag slotList = root.getList("slots", Tag.TAG_COMPOUND);
        for (int i = 0; i < slotList.size(); i++) {
            CompoundTag entry = slotList.getCompound(i);
            String key = entry.getString("key");
            // Entries with no key are skipped. If a key appears twice, the later entry overwrites
            // the earlier one.
            if (key.isEmpty()) {
                continue;
            }
            // The stack is copied so the snapshot does not share tag objects with the caller's
            // root.
            snap.slots.put(key, entry.getCompound("stack").copy());
        }
        snap.totalExperience = root.getInt("xp_total");
        snap.experienceLevel = root.getInt("xp_level");
        snap.experienceProgress = root.getFloat("xp_progress");
        return Optional.of(snap);
    }

    /**
     * Null and empty stacks add no entry. Leaving out the key is what marks a slot as empty.
     */
    private static void putStack(Map<String, CompoundTag> slots, String key, ItemStack stack, HolderLookup.Provider registries) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // The stack is saved to a Tag, and only a CompoundTag result is kept, copied before it is
        // stored.
        Tag saved = stack.save(registries);
        if (saved instanceof CompoundTag compound) {
            slots.put(key, compound.copy());
        }
    }

    /**
     * parseOptional yields an empty stack for data it cannot read. The null check makes sure
     * callers always get a usable stack.
     */
    private static ItemStack readStack(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag == null || tag.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = ItemStack.parseOptional(registries, tag);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * Example: slotKey("curios", 3) gives "curios:3", and slotKey("equipment", "head") gives
     * "equipment:head".
     */
    private static String slotKey(String surface, Object id) {
        return surface + ":" + id;
    }

    /**
     * This walks CuriosApi.getCuriosInventory(player), then the handler's getEquippedCurios(),
     * then getSlots and getStackInSlot. The indices run flat across all equipped curio slots, so a
     * stack is restored to the same index, whatever slot layout the player has at that time.
     */
    static void captureCurios(ServerPlayer player, Map<String, CompoundTag> slots, HolderLookup.Provider registries) {
        if (!ModList.get().isLoaded("curios")) {
            return;
        }
        try {
            Class<?> curiosApi = Class.forName(CURIOS_API);
            Method getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
            Optional<?> opt = (Optional<?>) getCuriosInventory.invoke(null, player);
            if (opt.isEmpty()) {
                return;
            }
            Object handler = opt.get();
            Method getEquippedCurios = handler.getClass().getMethod("getEquippedCurios");
            Object equipped = getEquippedCurios.invoke(handler);
            // The reflective call returns a boxed Integer, and the cast unboxes it to the loop
            // bound.
            int count = (int) equipped.getClass().getMethod("getSlots").invoke(equipped);
            Method getStackInSlot = equipped.getClass().getMethod("getStackInSlot", int.class);
            for (int i = 0; i < count; i++) {
                ItemStack stack = (ItemStack) getStackInSlot.invoke(equipped, i);
                putStack(slots, slotKey("curios", i), stack, registries);
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: could not snapshot Curios inventory: {}", e.toString());
        }
    }

    /**
     * Every current curio index is written. An index with no saved key gets ItemStack.EMPTY, and
     * saved keys beyond the current slot count are not applied.
     */
    static void restoreCurios(ServerPlayer player, Map<String, CompoundTag> slots, HolderLookup.Provider registries) {
        if (!ModList.get().isLoaded("curios")) {
            return;
        }
        try {
            Class<?> curiosApi = Class.forName(CURIOS_API);
            Method getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
            Optional<?> opt = (Optional<?>) getCuriosInventory.invoke(null, player);
            if (opt.isEmpty()) {
                return;
            }
            Object handler = opt.get();
            Method getEquippedCurios = handler.getClass().getMethod("getEquippedCurios");
            Object equipped = getEquippedCurios.invoke(handler);
            int count = (int) equipped.getClass().getMethod("getSlots").invoke(equipped);
            Method setStackInSlot = equipped.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
            for (int i = 0; i < count; i++) {
                setStackInSlot.invoke(equipped, i, readStack(slots.get(slotKey("curios", i)), registries));
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: could not restore Curios inventory: {}", e.toString());
        }
    }

    /**
     * This uses the same lookup chain as captureCurios, then sets every equipped index to empty.
     */
    static void clearCurios(ServerPlayer player) {
        if (!ModList.get().isLoaded("curios")) {
            return;
        }
        try {
            Class<?> curiosApi = Class.forName(CURIOS_API);
            Method getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
            Optional<?> opt = (Optional<?>) getCuriosInventory.invoke(null, player);
            if (opt.isEmpty()) {
                return;
            }
            Object handler = opt.get();
            Method getEquippedCurios = handler.getClass().getMethod("getEquippedCurios");
            Object equipped = getEquippedCurios.invoke(handler);
            int count = (int) equipped.getClass().getMethod("getSlots").invoke(equipped);
            Method setStackInSlot = equipped.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
            ItemStack empty = ItemStack.EMPTY;
            for (int i = 0; i < count; i++) {
                setStackInSlot.invoke(equipped, i, empty);
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: could not clear Curios inventory: {}", e.toString());
        }
    }

    /**
     * The cosmetic stacks are fetched by the player's UUID. A null result means there is nothing
     * to record.
     */
    static void captureCosmeticArmor(ServerPlayer player, Map<String, CompoundTag> slots, HolderLookup.Provider registries) {
        if (!ModList.get().isLoaded("cosmeticarmorreworked")) {
            return;
        }
        try {
            Class<?> api = Class.forName("lain.mods.cos.api.CosArmorAPI");
            Method getStacks = api.getMethod("getCAStacks", UUID.class);
            Object stacks = getStacks.invoke(null, player.getUUID());
            if (stacks == null) {
                return;
            }
            // Indices are stored as "cosmeticarmor:i", so they line up with restoreCosmeticArmor
            // as long as the slot count is unchanged.
            int count = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
            Method getStackInSlot = stacks.getClass().getMethod("getStackInSlot", int.class);
            for (int i = 0; i < count; i++) {
                ItemStack stack = (ItemStack) getStackInSlot.invoke(stacks, i);
                putStack(slots, slotKey("cosmeticarmor", i), stack, registries);
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: could not snapshot cosmetic armor: {}", e.toString());
        }
    }

    /**
     * Every current index is overwritten. A missing key clears that slot through readStack.
     */
    static void restoreCosmeticArmor(ServerPlayer player, Map<String, CompoundTag> slots, HolderLookup.Provider registries) {
        if (!ModList.get().isLoaded("cosmeticarmorreworked")) {
            return;
        }
        try {
            Class<?> api = Class.forName("lain.mods.cos.api.CosArmorAPI");
            Method getStacks = api.getMethod("getCAStacks", UUID.class);
            Object stacks = getStacks.invoke(null, player.getUUID());
            if (stacks == null) {
                return;
            }
            int count = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
            Method setStackInSlot = stacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
            for (int i = 0; i < count; i++) {
                setStackInSlot.invoke(stacks, i, readStack(slots.get(slotKey("cosmeticarmor", i)), registries));
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: could not restore cosmetic armor: {}", e.toString());
        }
    }

    /**
     * This uses the same lookup as capture, then writes ItemStack.EMPTY into each slot the handler
     * reports.
     */
    static void clearCosmeticArmor(ServerPlayer player) {
        if (!ModList.get().isLoaded("cosmeticarmorreworked")) {
            return;
        }
        try {
            Class<?> api = Class.forName("lain.mods.cos.api.CosArmorAPI");
            Method getStacks = api.getMethod("getCAStacks", UUID.class);
            Object stacks = getStacks.invoke(null, player.getUUID());
            if (stacks == null) {
                return;
            }
            int count = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
            Method setStackInSlot = stacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
            ItemStack empty = ItemStack.EMPTY;
            for (int i = 0; i < count; i++) {
                setStackInSlot.invoke(stacks, i, empty);
            }
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Build Dim: could not clear cosmetic armor: {}", e.toString());
        }
    }
}
