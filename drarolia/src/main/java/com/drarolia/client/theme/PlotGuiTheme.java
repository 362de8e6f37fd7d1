/*
 * Picks the GUI colour preset from the ModernGUI preferences JSON in the game config folder by
 * reading its themePreset string and mapping it, ignoring case, to a ThemePreset. A missing file,
 * missing key, unreadable or malformed JSON, blank value or unknown id gives EMBER, so callers
 * always get a preset.
 */
package com.drarolia.client.theme;

import com.dtmpro621.moderngui.theme.ThemePreset;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

/** Resolves {@link ThemePreset} from the ModernGUI user preferences file, falling back to EMBER. */
public final class PlotGuiTheme {

    private static final String PREF_FILE = "user_preferences.json";
    private static final String KEY_THEME_PRESET = "themePreset";

    private PlotGuiTheme() {
    }

    /**
     * Reads the file again on every call, so a preference changed on disk takes effect the next
     * time this runs.
     */
    public static ThemePreset resolveThemePreset() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("modern_gui").resolve(PREF_FILE);
        if (!Files.isRegularFile(path)) {
            return ThemePreset.EMBER;
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has(KEY_THEME_PRESET)) {
                return ThemePreset.EMBER;
            }
            return mapToModern(root.get(KEY_THEME_PRESET).getAsString());
        } catch (Exception ignored) {
            return ThemePreset.EMBER;
        }
    }

    private static ThemePreset mapToModern(String id) {
        if (id == null || id.isBlank()) {
            return ThemePreset.EMBER;
        }
        // Several ids can share one preset; for example "Modern_Glass" lowercases to modern_glass
        // and gives GLASS, and any id not listed falls through to EMBER.
        return switch (id.toLowerCase(Locale.ROOT)) {
            case "industrial", "dense_admin", "industrial_glass" -> ThemePreset.EMBER;
            case "forest", "aurora" -> ThemePreset.FOREST;
            case "glass", "modern_glass" -> ThemePreset.GLASS;
            case "slate", "minimal_flat", "modern_dark" -> ThemePreset.SLATE;
            case "ocean" -> ThemePreset.OCEAN;
            case "midnight" -> ThemePreset.MIDNIGHT;
            case "solar", "high_contrast", "crimson", "ember" -> ThemePreset.EMBER;
            default -> ThemePreset.EMBER;
        };
    }
}
