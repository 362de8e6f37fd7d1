// Stand-in for NeoForge FML's net.neoforged.fml.config.ModConfig: only the members build_dim uses.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One config a mod registered: its type, spec and file name. */
public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** File name, e.g. {@code build_dim-server.toml}. */
    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /** Config kinds. Only server configs are used here: they live in {@code <world>/serverconfig}. */
    public enum Type {
        SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
