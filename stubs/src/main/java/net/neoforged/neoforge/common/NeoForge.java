// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: the game event bus (a real bus from BusBuilder).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Holds the game bus, on which the host posts game events. */
public final class NeoForge {
    /** The game bus. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
