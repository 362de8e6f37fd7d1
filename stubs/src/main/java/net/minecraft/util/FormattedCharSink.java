// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink: only the members build_dim calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled characters one code point at a time; return false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
