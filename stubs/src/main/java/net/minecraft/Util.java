// Stand-in for Minecraft's net.minecraft.Util: only the members build_dim calls.
package net.minecraft;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;

/** Small helpers: the platform (opening files) and clocks. */
public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.STAND_IN;
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    /** The operating system; opening prints a line instead of starting a program. */
    public enum OS {
        STAND_IN;

        public void openFile(File file) {
            System.out.println("[platform] open " + file.getPath());
        }

        public void openPath(Path path) {
            System.out.println("[platform] open " + path);
        }

        public void openUri(URI uri) {
            System.out.println("[platform] open " + uri);
        }

        public void openUri(String uri) {
            System.out.println("[platform] open " + uri);
        }
    }
}
