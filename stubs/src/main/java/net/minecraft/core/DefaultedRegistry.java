// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry: only the members build_dim calls.
package net.minecraft.core;

/** A registry that answers unknown ids with a default entry (air). */
public interface DefaultedRegistry<T> extends Registry<T> {
}
