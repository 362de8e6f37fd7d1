// Stand-in for Minecraft's net.minecraft.SharedConstants: only the members build_dim calls.
package net.minecraft;

/** Game-wide constants. */
public final class SharedConstants {
    /** True only in a development run of the game; the stand-in is a normal run. */
    public static boolean IS_RUNNING_IN_IDE = false;
    /** The data version written into saved files (1.21.1). */
    public static final int WORLD_VERSION = 3955;

    private SharedConstants() {
    }
}
