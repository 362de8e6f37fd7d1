// Stand-in for Minecraft's net.minecraft.world.item.Item: only the members build_dim calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** An item type. */
public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    public Component getName(ItemStack stack) {
        // Minecraft uses a plain translatable component; here a fallback text is added.
        return Component.translatableWithFallback(getDescriptionId(), Items.prettyName(BuiltInRegistries.ITEM.getKey(this)));
    }

    @Override
    public String toString() {
        // Minecraft gives only the path; here namespace too.
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    /** Item settings; the stand-in knows the stack size only. */
    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}
