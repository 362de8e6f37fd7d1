// Stand-in for what NeoForge's FML loader does at start (mod construction, lifecycle events, automatic
// subscribers, mod list, config loading). Not an FML class: the example and the tests boot the mod with it.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Boots one mod the way FML does: builds its {@code @Mod} class with (mod bus, container), registers its
 * {@code @EventBusSubscriber} classes, posts common setup and payload registration, and marks the mod ids loaded.
 * The mod is built once per JVM; later {@link #start} calls only change the game folder and loaded ids.
 */
public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLoader.class);
    private static StandInLoader instance;

    private final Class<?> modClass;
    private final String modId;
    private final IEventBus modBus;
    private final ModContainer container;
    private final List<Class<?>> subscribers = new ArrayList<>();

    private StandInLoader(Class<?> modClass, String modId) {
        this.modClass = modClass;
        this.modId = modId;
        this.modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        this.container = new ModContainer(modId, modBus);
    }

    /**
     * Starts the mod (first call per JVM) with {@code gameDir} as the game folder; {@code alsoLoadedModIds}
     * are other mod ids {@code ModList.isLoaded} reports (e.g. "curios", "cosmeticarmorreworked").
     */
    public static synchronized StandInLoader start(Path gameDir, Class<?> modClass, String... alsoLoadedModIds) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        }
        FMLPaths.loadAbsolutePaths(gameDir);
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + FMLPaths.CONFIGDIR.get(), e);
        }
        Set<String> loaded = new LinkedHashSet<>();
        loaded.add(mod.value());
        loaded.addAll(Arrays.asList(alsoLoadedModIds));
        ModList.get().setLoaded(loaded);
        if (instance != null) {
            if (instance.modClass != modClass) {
                throw new IllegalStateException("Mod " + instance.modClass.getName() + " is already loaded");
            }
            return instance;
        }
        StandInLoader loader = new StandInLoader(modClass, mod.value());
        loader.construct();
        instance = loader;
        return loader;
    }

    /**
     * Starts a server on {@code worldDir}: loads (or writes) every server config from
     * {@code <worldDir>/serverconfig/<modid>-server.toml}, builds the server and posts RegisterCommandsEvent.
     */
    public MinecraftServer startServer(Path worldDir) {
        Path serverConfigDir = worldDir.resolve("serverconfig");
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() == ModConfig.Type.SERVER) {
                config.getSpec().load(serverConfigDir.resolve(config.getFileName()));
            }
        }
        MinecraftServer server = new MinecraftServer(worldDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    /** The {@code @EventBusSubscriber} classes that were registered. */
    public List<Class<?>> subscribers() {
        return List.copyOf(subscribers);
    }

    private void construct() {
        try {
            // Only a public constructor taking (IEventBus, ModContainer) is tried here, whereas
            // NeoForge's mod container also accepts other constructor shapes, such as one with no
            // arguments or one that also takes a Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
        // Subscribers are found only in the @Mod class's package and its subpackages, whereas FML
        // finds @EventBusSubscriber classes anywhere in the mod file.
        for (Class<?> type : scanPackageTree(modClass)) {
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) {
                continue;
            }
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            subscribers.add(type);
            LOGGER.debug("Registered {} on the {} bus", type.getName(), sub.bus());
        }
        modBus.post(new FMLCommonSetupEvent(container));
        modBus.post(new RegisterPayloadHandlersEvent());
        LOGGER.info("Loaded mod {} ({} event subscribers)", modId, subscribers.size());
    }

    /** Every class in the package of {@code root} and below, found in class path folders and jars. */
    private static List<Class<?>> scanPackageTree(Class<?> root) {
        String packagePath = root.getPackageName().replace('.', '/') + "/";
        ClassLoader loader = root.getClassLoader();
        Set<String> names = new LinkedHashSet<>();
        Set<Path> places = new LinkedHashSet<>();
        try {
            CodeSource source = root.getProtectionDomain().getCodeSource();
            if (source != null && source.getLocation() != null) {
                places.add(Path.of(source.getLocation().toURI()));
            }
            Enumeration<URL> urls = loader.getResources(packagePath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path dir = Path.of(url.toURI());
                    places.add(rootOf(dir, packagePath));
                } else if ("jar".equals(url.getProtocol())) {
                    String file = url.getPath();
                    places.add(Path.of(new URL(file.substring(0, file.indexOf("!/"))).toURI()));
                }
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            LOGGER.warn("Class path scan for {} incomplete: {}", packagePath, e.toString());
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                places.add(Path.of(entry).toAbsolutePath());
            }
        }
        for (Path place : places) {
            collectClassNames(place, packagePath, names);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.debug("Skipping {}: {}", name, e.toString());
            }
        }
        return classes;
    }

    private static Path rootOf(Path packageDir, String packagePath) {
        Path rootDir = packageDir;
        for (int i = 0; i < packagePath.split("/").length; i++) {
            rootDir = rootDir.getParent();
        }
        return rootDir;
    }

    private static void collectClassNames(Path place, String packagePath, Set<String> names) {
        if (Files.isDirectory(place)) {
            Path dir = place.resolve(packagePath);
            if (!Files.isDirectory(dir)) {
                return;
            }
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .map(p -> place.relativize(p).toString().replace(File.separatorChar, '/'))
                        .forEach(p -> addClassName(p, names));
            } catch (IOException e) {
                LOGGER.warn("Cannot scan {}: {}", dir, e.toString());
            }
        } else if (Files.isRegularFile(place) && place.toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(place.toFile())) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(packagePath) && entry.endsWith(".class")) {
                        addClassName(entry, names);
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Cannot scan {}: {}", place, e.toString());
            }
        }
    }

    private static void addClassName(String path, Set<String> names) {
        if (!path.endsWith("module-info.class") && !path.endsWith("package-info.class")) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
