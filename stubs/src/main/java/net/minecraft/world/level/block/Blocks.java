// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: only the members build_dim calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * The built-in blocks. Each is registered with a block item under the same id. Besides vanilla blocks the
 * stand-in registers the modded blocks named by build_dim's default config (numismatics:bank_terminal,
 * nts:sell_station, northstar:rocket_controls) as plain blocks, reachable through BuiltInRegistries by id.
 */
public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block GLASS = register("glass");
    public static final Block BEDROCK = register("bedrock");
    public static final Block BARRIER = register("barrier");
    public static final Block TNT = register("tnt");
    public static final Block CHEST = register("chest");
    public static final Block ENDER_CHEST = register("ender_chest");
    /**
     * End portal and end gateway get block items here too; in Minecraft neither has an item.
     */
    public static final Block END_PORTAL = register("end_portal");
    public static final Block END_PORTAL_FRAME = register("end_portal_frame");
    public static final Block END_GATEWAY = register("end_gateway");
    public static final Block STRUCTURE_BLOCK = register("structure_block");
    public static final Block OAK_LOG = register("oak_log");

    public static final Block WHITE_CONCRETE = register("white_concrete");
    public static final Block ORANGE_CONCRETE = register("orange_concrete");
    public static final Block MAGENTA_CONCRETE = register("magenta_concrete");
    public static final Block LIGHT_BLUE_CONCRETE = register("light_blue_concrete");
    public static final Block YELLOW_CONCRETE = register("yellow_concrete");
    public static final Block LIME_CONCRETE = register("lime_concrete");
    public static final Block PINK_CONCRETE = register("pink_concrete");
    public static final Block GRAY_CONCRETE = register("gray_concrete");
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete");
    public static final Block CYAN_CONCRETE = register("cyan_concrete");
    public static final Block PURPLE_CONCRETE = register("purple_concrete");
    public static final Block BLUE_CONCRETE = register("blue_concrete");
    public static final Block BROWN_CONCRETE = register("brown_concrete");
    public static final Block GREEN_CONCRETE = register("green_concrete");
    public static final Block RED_CONCRETE = register("red_concrete");
    public static final Block BLACK_CONCRETE = register("black_concrete");

    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block SPRUCE_PLANKS = register("spruce_planks");
    public static final Block BIRCH_PLANKS = register("birch_planks");
    public static final Block JUNGLE_PLANKS = register("jungle_planks");
    public static final Block ACACIA_PLANKS = register("acacia_planks");
    public static final Block CHERRY_PLANKS = register("cherry_planks");
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks");
    public static final Block MANGROVE_PLANKS = register("mangrove_planks");
    public static final Block BAMBOO_PLANKS = register("bamboo_planks");
    public static final Block CRIMSON_PLANKS = register("crimson_planks");
    public static final Block WARPED_PLANKS = register("warped_planks");

    static {
        register("numismatics:bank_terminal");
        register("nts:sell_station");
        register("northstar:rocket_controls");
    }

    private Blocks() {
    }

    private static Block register(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        // Every block here is a plain Block without settings, while Minecraft gives many of these
        // their own classes, such as ChestBlock or TntBlock, and per-block properties.
        Block block = Registry.register(BuiltInRegistries.BLOCK, rl, new Block());
        // Minecraft registers block items in Items, not in Blocks; here each item is registered
        // under its block's id while Blocks initialises.
        block.item = Registry.register(BuiltInRegistries.ITEM, rl, new BlockItem(block, new Item.Properties()));
        return block;
    }
}
