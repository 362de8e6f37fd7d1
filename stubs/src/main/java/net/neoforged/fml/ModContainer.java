// Stand-in for NeoForge FML's net.neoforged.fml.ModContainer: only the members build_dim uses.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its id, its mod bus and the configs it registered. */
public final class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    ModContainer(String modId, IEventBus eventBus) {
        // The event bus is dropped here, while FML's container returns it from getEventBus.
        this.modId = modId;
    }

    /** Registers a config; server configs are loaded when a server starts. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** The configs registered so far. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
