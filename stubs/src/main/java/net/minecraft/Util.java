// Stand-in for Minecraft's net.minecraft.Util: only the members build_dim calls.
package net.minecraft;

import java.nio.file.Path;

/** Small helpers: the platform (opening files) and clocks. */
public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.STAND_IN;
    }

    /** The operating system; opening prints a line instead of starting a program. */
    public enum OS {
        STAND_IN;

        public void openPath(Path path) {
            System.out.println("[platform] open " + path);
        }
    }
}
