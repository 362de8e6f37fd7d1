/*
 * Mod entry point: when the mod is constructed it registers the server-side config spec, runs the
 * plot inventory registry bootstrap once common setup fires on the mod bus, and registers the
 * mod's network payloads on that same bus.
 */
package com.drarolia;

import com.drarolia.config.DraroLiaConfig;
import com.drarolia.network.DraroLiaNetworking;
import com.drarolia.plot.inventory.PlotInventoryRegistry;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(DraroLiaMod.MOD_ID)
public final class DraroLiaMod {
    /**
     * Also used as the preferences family key on the plot screen and as the prefix of its
     * translation keys.
     */
    public static final String MOD_ID = "build_dim";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DraroLiaMod(IEventBus modBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, DraroLiaConfig.SERVER_SPEC);
        modBus.addListener((FMLCommonSetupEvent event) -> PlotInventoryRegistry.bootstrap());
        DraroLiaNetworking.register(modBus);
    }
}
