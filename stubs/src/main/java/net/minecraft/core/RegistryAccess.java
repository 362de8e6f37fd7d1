// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: only the members build_dim calls.
package net.minecraft.core;

/** The registries of a running game; the stand-in's registries are the static built-in ones. */
public interface RegistryAccess extends HolderLookup.Provider {
    /** The one registry access of the stand-in game. */
    Frozen EMPTY = new Frozen() {
    };

    /** A registry access that no longer changes. */
    interface Frozen extends RegistryAccess {
    }
}
