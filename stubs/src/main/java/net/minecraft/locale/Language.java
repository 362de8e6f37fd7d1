// Stand-in for Minecraft's net.minecraft.locale.Language: only the members build_dim calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import net.minecraft.server.packs.resources.ClassPathResources;

/** English translations: every {@code assets/<ns>/lang/en_us.json} found on the class path, merged. */
public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /**
     * Always English, loaded once on first call and never replaced; the game's instance follows
     * the selected language and can be swapped at run time.
     */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load();
                }
                l = instance;
            }
        }
        return l;
    }

    private static Language load() {
        Map<String, String> map = new HashMap<>();
        for (ClassPathResources.Resource r : ClassPathResources.find(LANG_FILE)) {
            try {
                JsonObject obj = JsonParser.parseString(new String(r.read(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] cannot read " + r.path() + ": " + e);
            }
        }
        return new Language(map);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
