// Stand-in for NeoForge FML's net.neoforged.fml.loading.FMLPaths: only the members build_dim uses.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Folders of the running game: the game folder and its {@code config} folder. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets the game folder the paths are resolved against (called by the loader). */
    public static void loadAbsolutePaths(Path rootPath) {
        gameDir = rootPath.toAbsolutePath().normalize();
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
