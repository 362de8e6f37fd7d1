// Stand-in for Minecraft's net.minecraft.core.Registry: only the members build_dim calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** Entries by id. */
public interface Registry<T> extends Iterable<T> {
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    Optional<T> getOptional(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    /** Adds an entry (used by the stand-in's own bootstrap). */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((DefaultedMappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
