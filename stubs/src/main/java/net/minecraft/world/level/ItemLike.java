// Stand-in for Minecraft's net.minecraft.world.level.ItemLike: only the members build_dim calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that has an item form (items and blocks). */
public interface ItemLike {
    Item asItem();
}
