/*
 * Maps floor material keys to blocks and keeps a separate ordered list of the keys the plot GUI
 * may cycle through. The static initializer fills both: registerUi adds a key to the map and to
 * the ordered list, while registerBlockOnly adds it to the map alone. Lookups never fail, because
 * unknown, null or empty keys resolve to white concrete or its key, and indexes wrap around the
 * ordered list.
 */
package com.drarolia.plot;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Floor materials by key. Only the concrete colours are offered in the plot GUI; the other keys map to blocks only.
 */
public final class PlotFloorPalette {

    public static final String DEFAULT_CLAIMED_KEY = "white_concrete";

    /** Block-only key for unclaimed plots; not in {@link #keysInUiOrder()} so players cannot select it. */
    public static final String UNCLAIMED_KEY = "unclaimed_stone";

    /**
     * Holds every registered key, including the planks and the unclaimed stone key.
     */
    private static final Map<String, Block> BY_KEY = new Object2ObjectOpenHashMap<>();
    /**
     * The order of the registerUi calls sets the GUI order and the numbers used by indexOfKey and
     * keyAtIndex, so reordering those calls changes which key each index means.
     */
    private static final List<String> ORDERED_KEYS = new ArrayList<>();

    static {
        registerUi("white_concrete", Blocks.WHITE_CONCRETE);
        registerUi("orange_concrete", Blocks.ORANGE_CONCRETE);
        registerUi("magenta_concrete", Blocks.MAGENTA_CONCRETE);
        registerUi("light_blue_concrete", Blocks.LIGHT_BLUE_CONCRETE);
        registerUi("yellow_concrete", Blocks.YELLOW_CONCRETE);
        registerUi("lime_concrete", Blocks.LIME_CONCRETE);
        registerUi("pink_concrete", Blocks.PINK_CONCRETE);
        registerUi("light_gray_concrete", Blocks.LIGHT_GRAY_CONCRETE);
        registerUi("gray_concrete", Blocks.GRAY_CONCRETE);
        registerUi("purple_concrete", Blocks.PURPLE_CONCRETE);
        registerUi("blue_concrete", Blocks.BLUE_CONCRETE);
        registerUi("brown_concrete", Blocks.BROWN_CONCRETE);
        registerUi("green_concrete", Blocks.GREEN_CONCRETE);
        registerUi("red_concrete", Blocks.RED_CONCRETE);
        registerUi("cyan_concrete", Blocks.CYAN_CONCRETE);
        registerUi("black_concrete", Blocks.BLACK_CONCRETE);

        registerBlockOnly("oak_planks", Blocks.OAK_PLANKS);
        registerBlockOnly("spruce_planks", Blocks.SPRUCE_PLANKS);
        registerBlockOnly("birch_planks", Blocks.BIRCH_PLANKS);
        registerBlockOnly("jungle_planks", Blocks.JUNGLE_PLANKS);
        registerBlockOnly("acacia_planks", Blocks.ACACIA_PLANKS);
        registerBlockOnly("dark_oak_planks", Blocks.DARK_OAK_PLANKS);
        registerBlockOnly("mangrove_planks", Blocks.MANGROVE_PLANKS);
        registerBlockOnly("cherry_planks", Blocks.CHERRY_PLANKS);
        registerBlockOnly("bamboo_planks", Blocks.BAMBOO_PLANKS);
        registerBlockOnly("crimson_planks", Blocks.CRIMSON_PLANKS);
        registerBlockOnly("warped_planks", Blocks.WARPED_PLANKS);

        registerBlockOnly(UNCLAIMED_KEY, Blocks.STONE);
    }

    private static void registerUi(String key, Block block) {
        BY_KEY.put(key, block);
        ORDERED_KEYS.add(key);
    }

    private static void registerBlockOnly(String key, Block block) {
        BY_KEY.put(key, block);
    }

    public static List<String> keysInUiOrder() {
        // Returns a read-only view over the live list rather than a copy.
        return Collections.unmodifiableList(ORDERED_KEYS);
    }

    public static Block blockForKey(String key) {
        if (key == null || key.isEmpty()) {
            return Blocks.WHITE_CONCRETE;
        }
        Block b = BY_KEY.get(key);
        // An unregistered key such as "diamond_block" falls back to white concrete rather than
        // null.
        return b == null ? Blocks.WHITE_CONCRETE : b;
    }

    public static String normalizeKey(String key) {
        if (key == null || key.isEmpty()) {
            return DEFAULT_CLAIMED_KEY;
        }
        // Block-only keys such as "oak_planks" pass through unchanged, and only unknown keys
        // become the default.
        return BY_KEY.containsKey(key) ? key : DEFAULT_CLAIMED_KEY;
    }

    /**
     * Block-only keys are not in the ordered list, so "oak_planks" normalizes to itself, indexOf
     * returns -1 and the result is 0, while "red_concrete" gives 13.
     */
    public static int indexOfKey(String key) {
        String k = normalizeKey(key);
        int idx = ORDERED_KEYS.indexOf(k);
        return idx < 0 ? 0 : idx;
    }

    public static String keyAtIndex(int index) {
        if (ORDERED_KEYS.isEmpty()) {
            return DEFAULT_CLAIMED_KEY;
        }
        // floorMod keeps any int in range: with 16 UI keys, -1 gives black_concrete and 16 gives
        // white_concrete.
        int i = Math.floorMod(index, ORDERED_KEYS.size());
        return ORDERED_KEYS.get(i);
    }

    /**
     * Resolves a namespaced block id (e.g. {@code minecraft:oak_log}) from the block registry.
     *
     * @return block, or {@code null} if the id cannot be parsed
     */
    public static Block parseBlockId(String id) {
        try {
            // Lower-casing lets "Minecraft:Stone" parse, and a null id throws inside the try and
            // also yields null.
            ResourceLocation rl = ResourceLocation.parse(id.toLowerCase(Locale.ROOT));
            return BuiltInRegistries.BLOCK.get(rl);
        } catch (Exception e) {
            return null;
        }
    }
}
