// Stand-in for Minecraft's net.minecraft.core.HolderGetter: only the members build_dim calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Looks up registry entries by id (the game hands out holders; the stand-in the entries themselves). */
public interface HolderGetter<T> {
    /** Stand-in only: the entry with this id, if registered. */
    Optional<T> lookup(ResourceLocation id);
}
