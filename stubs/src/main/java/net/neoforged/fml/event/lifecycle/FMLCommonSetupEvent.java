// Stand-in for NeoForge FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: only what build_dim uses.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

/** Posted once on the mod bus after the mod is constructed. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /**
     * The container is ignored here, unlike in FML's event.
     */
    public FMLCommonSetupEvent(ModContainer container) {
    }
}
