// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only the members build_dim calls.
package net.minecraft.core;

/** Lookup of one registry's entries; {@link Provider} gives access to the registries. */
public interface HolderLookup<T> extends HolderGetter<T> {
    /** A lookup over a registry. */
    static <T> HolderLookup<T> of(Registry<T> registry) {
        return id -> registry.getOptional(id);
    }

    /** Gives access to the registries (passed to saving and loading code). */
    interface Provider {
    }
}
