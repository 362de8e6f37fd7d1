// Stand-in for Minecraft's net.minecraft.client.gui.Font: only the members build_dim calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A fixed-width measure of text: every character is {@link #CHAR_WIDTH} pixels wide and a line is
 * {@link #lineHeight} pixels high. Wrapping breaks at spaces, or inside a word that alone is too wide.
 */
public class Font {
    /** Width in GUI pixels of one character (glyph plus spacing). */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) {
        // Each character of a § code counts as width here, while the game gives formatting codes
        // no width.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** The longest start of {@code text} that is at most {@code maxWidth} wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (count <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** The text cut into lines at most {@code maxWidth} wide ({@code \n} also starts a line). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        // Every line gets Style.EMPTY, unlike the game, which keeps the style of each part of the
        // text.
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return out;
    }

    /** Stand-in only: the plain characters of a formatted sequence. */
    public static String plainText(FormattedCharSequence text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text.isEmpty()) {
            return lines;
        }
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            wrapParagraph(paragraph, maxChars, lines);
        }
        return lines;
    }

    private static void wrapParagraph(String paragraph, int maxChars, List<String> lines) {
        int[] cps = paragraph.codePoints().toArray();
        int start = 0;
        if (cps.length == 0) {
            lines.add("");
            return;
        }
        while (start < cps.length) {
            if (cps.length - start <= maxChars) {
                lines.add(new String(cps, start, cps.length - start));
                return;
            }
            int end = start + maxChars;
            int breakAt = -1;
            for (int i = end; i > start; i--) {
                if (cps[i] == ' ') {
                    breakAt = i;
                    break;
                }
            }
            if (breakAt < 0) {
                lines.add(new String(cps, start, maxChars));
                start = end;
            } else {
                lines.add(new String(cps, start, breakAt - start));
                start = breakAt + 1;
            }
            while (start < cps.length && cps[start] == ' ') {
                start++;
            }
        }
    }
}
