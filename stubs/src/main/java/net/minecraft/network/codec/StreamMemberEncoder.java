// Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder: only the members build_dim calls.
package net.minecraft.network.codec;

/** An encoder written as an instance method of the value ({@code value.write(buffer)}). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
