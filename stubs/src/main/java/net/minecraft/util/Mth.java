// Stand-in for Minecraft's net.minecraft.util.Mth: only the members build_dim calls.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    public static int floorDiv(int a, int b) {
        return Math.floorDiv(a, b);
    }
}
