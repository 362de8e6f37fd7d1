// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: only the members build_dim uses,
// plus the TOML load/save that NeoForge's config tracker does (night-config).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A config layout built with {@link Builder}: values with paths, defaults, comments and checks.
 * {@link #load(Path)} reads a TOML file into the values (writing it with defaults when missing).
 */
public final class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** Puts every value back to "not loaded", so {@code get()} returns its default. */
    public void resetToDefaults() {
        for (ConfigValue<?> value : values) {
            value.unload();
        }
    }

    /**
     * Loads the values from a TOML file. A missing file is written with the defaults and comments.
     * Missing, wrong-typed or out-of-range entries take their default, and the file is written back corrected.
     * A file that is not valid TOML is left alone and every value takes its default.
     */
    public void load(Path file) {
        resetToDefaults();
        if (!Files.exists(file)) {
            for (ConfigValue<?> value : values) {
                value.useDefault();
            }
            save(file);
            return;
        }
        CommentedConfig config;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(reader);
        } catch (IOException | ParsingException e) {
            LOGGER.warn("Config file {} could not be read ({}); using defaults", file, e.toString());
            for (ConfigValue<?> value : values) {
                value.useDefault();
            }
            return;
        }
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.getPath());
            if (!value.accept(raw)) {
                LOGGER.warn("Config {}: {} = {} is missing or invalid; using default {}",
                        file.getFileName(), String.join(".", value.getPath()), raw, value.getDefault());
                value.useDefault();
                corrected = true;
            }
        }
        if (corrected) {
            save(file);
        }
    }

    /** Writes the current values, with their comments, to a TOML file. */
    public void save(Path file) {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            List<String> path = value.getPath();
            for (int i = 1; i < path.size(); i++) {
                List<String> section = path.subList(0, i);
                String comment = sectionComments.get(section);
                if (comment != null && config.getComment(section) == null) {
                    config.set(section, TomlFormat.newConfig(LinkedHashMap::new));
                    config.setComment(section, comment);
                }
            }
            config.set(path, value.get());
            if (value.comment != null) {
                config.setComment(path, value.comment);
            }
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new TomlWriter().write(config, writer);
            }
        } catch (IOException e) {
            LOGGER.warn("Config file {} could not be written: {}", file, e.toString());
        }
    }

    /** Builds a spec: {@code push}/{@code pop} open and close sections, {@code comment} applies to the next entry. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder() {
        }

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        /** Opens a section (dots split nested sections). */
        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        /** Closes the last section. */
        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String range = "Range: " + min + " ~ " + max;
            pendingComment = pendingComment == null ? range : pendingComment + "\n" + range;
            return add(new IntValue(fullPath(path), defaultValue, takeComment(), min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        /** A value of the default's own type (a String here). */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(), type::isInstance, raw -> {
                @SuppressWarnings("unchecked")
                T cast = (T) raw;
                return cast;
            }));
        }

        /** A list (possibly empty) whose every element passes {@code elementValidator}. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            Predicate<Object> check = raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(fullPath(path), List.copyOf(defaultValue), takeComment(), check,
                    raw -> {
                        @SuppressWarnings("unchecked")
                        List<? extends T> cast = (List<? extends T>) List.copyOf((List<?>) raw);
                        return cast;
                    }));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = null;
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** One config entry. {@link #get()} is the loaded value, or the default before a file was loaded. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> check;
        private final java.util.function.Function<Object, T> convert;
        private volatile boolean loaded;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> check,
                java.util.function.Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.check = check;
            this.convert = convert;
        }

        @Override
        public T get() {
            return loaded ? value : defaultValue;
        }

        /** Changes the value in memory (as NeoForge's {@code set}; the file is not rewritten). */
        public void set(T newValue) {
            value = newValue;
            loaded = true;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Section names and key, e.g. {@code [grid, plot_chunk_size]}. */
        public List<String> getPath() {
            return path;
        }

        boolean accept(Object raw) {
            if (raw == null || !check.test(raw)) {
                return false;
            }
            set(convert.apply(raw));
            return true;
        }

        void useDefault() {
            set(defaultValue);
        }

        void unload() {
            loaded = false;
            value = null;
        }
    }

    /** An int entry with an inclusive range. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, raw -> isWholeNumber(raw)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max,
                    raw -> ((Number) raw).intValue());
        }

        private static boolean isWholeNumber(Object raw) {
            return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
        }
    }

    /** A true/false entry. */
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean, raw -> (Boolean) raw);
        }
    }
}
