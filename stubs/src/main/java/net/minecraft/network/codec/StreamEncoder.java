// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder: only the members build_dim calls.
package net.minecraft.network.codec;

/** Writes a value into a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
