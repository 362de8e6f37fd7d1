// Stand-in for Minecraft's net.minecraft.world.item.Items: only the members build_dim calls.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** The built-in items: block items (registered with their blocks) and a few plain items. */
public final class Items {
    public static final Item AIR = Blocks.AIR.asItem();
    public static final Item STONE = Blocks.STONE.asItem();
    public static final Item BEDROCK = Blocks.BEDROCK.asItem();
    public static final Item TNT = Blocks.TNT.asItem();
    public static final Item BARRIER = Blocks.BARRIER.asItem();
    public static final Item ENDER_CHEST = Blocks.ENDER_CHEST.asItem();
    public static final Item STRUCTURE_BLOCK = Blocks.STRUCTURE_BLOCK.asItem();
    public static final Item WHITE_CONCRETE = Blocks.WHITE_CONCRETE.asItem();
    public static final Item OAK_PLANKS = Blocks.OAK_PLANKS.asItem();
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WOODEN_AXE = register("wooden_axe", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }

    /** Stand-in only: an English name made from an id ("oak_planks" gives "Oak Planks"), used when no lang entry exists. */
    public static String prettyName(ResourceLocation id) {
        StringBuilder sb = new StringBuilder();
        for (String word : id.getPath().split("[_/]")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.toString();
    }
}
