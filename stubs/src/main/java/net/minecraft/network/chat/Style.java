// Stand-in for Minecraft's net.minecraft.network.chat.Style: only the members build_dim calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** Text style: a colour and the bold/italic/... flags, from chat formatting codes. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Set<ChatFormatting> flags;

    private Style(ChatFormatting color, Set<ChatFormatting> flags) {
        this.color = color;
        this.flags = flags;
    }

    /** A style with the formatting applied (a colour replaces the colour; RESET clears all). */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (f.isColor()) {
            return new Style(f, flags);
        }
        EnumSet<ChatFormatting> copy = flags.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(flags);
        copy.add(f);
        return new Style(color, copy);
    }

    public boolean isEmpty() {
        return this == EMPTY || (color == null && flags.isEmpty());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && s.flags.equals(flags);
    }

    @Override
    public int hashCode() {
        return (color == null ? 0 : color.hashCode()) * 31 + flags.hashCode();
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", flags=" + flags + "}";
    }
}
