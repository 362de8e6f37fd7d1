// Stand-in only (no Minecraft counterpart; the game reads resource and data packs): finds files on the class path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Lists the files of the class path (from {@code java.class.path} and the context class loader's URLs: directories
 * and jars, following a jar manifest's Class-Path as test runners use) whose '/'-separated relative path matches a pattern.
 */
public final class ClassPathResources {
    private ClassPathResources() {
    }

    /** One file found: its relative path and where it lives. */
    public record Resource(String path, Path root, boolean jar) {
        public byte[] read() throws IOException {
            if (!jar) {
                return Files.readAllBytes(root.resolve(path));
            }
            try (JarFile jf = new JarFile(root.toFile())) {
                JarEntry e = jf.getJarEntry(path);
                try (InputStream in = jf.getInputStream(e)) {
                    return in.readAllBytes();
                }
            }
        }
    }

    public static List<Resource> find(Pattern relativePath) {
        List<Resource> out = new ArrayList<>();
        Set<Path> roots = new LinkedHashSet<>();
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(Pattern.quote(File.pathSeparator))) {
            if (!entry.isBlank()) {
                addRoot(Paths.get(entry).toAbsolutePath().normalize(), roots);
            }
        }
        if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                try {
                    addRoot(Paths.get(url.toURI()).toAbsolutePath().normalize(), roots);
                } catch (Exception ignored) {
                    // not a file URL: skip
                }
            }
        }
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile).forEach(f -> {
                            String rel = root.relativize(f).toString().replace(File.separatorChar, '/');
                            if (relativePath.matcher(rel).matches()) {
                                out.add(new Resource(rel, root, false));
                            }
                        });
                    }
                } else if (Files.isRegularFile(root)) {
                    try (JarFile jf = new JarFile(root.toFile())) {
                        jf.stream().filter(e -> !e.isDirectory() && relativePath.matcher(e.getName()).matches())
                                .forEach(e -> out.add(new Resource(e.getName(), root, true)));
                    }
                }
            } catch (IOException e) {
                System.err.println("[classpath] cannot scan " + root + ": " + e);
            }
        }
        return out;
    }

    private static void addRoot(Path root, Set<Path> roots) {
        if (!roots.add(root) || !Files.isRegularFile(root)) {
            return;
        }
        try (JarFile jf = new JarFile(root.toFile())) {
            Manifest mf = jf.getManifest();
            String extra = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (extra == null) {
                return;
            }
            for (String item : extra.trim().split("\\s+")) {
                try {
                    URI uri = root.toUri().resolve(item);
                    addRoot(Paths.get(uri).toAbsolutePath().normalize(), roots);
                } catch (Exception ignored) {
                    // not a file URL: skip
                }
            }
        } catch (IOException ignored) {
            // not a jar
        }
    }
}
