// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: only the members build_dim calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of styled characters (what the font hands back after wrapping). */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int i = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
