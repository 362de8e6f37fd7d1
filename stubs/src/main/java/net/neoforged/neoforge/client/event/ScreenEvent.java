// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ScreenEvent: only the members build_dim uses.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/** An event about a client screen. */
public abstract class ScreenEvent extends Event {
    protected ScreenEvent(Screen screen) {
    }

    /** Posted after a screen drew its background. */
    public static class BackgroundRendered extends ScreenEvent {
        /**
         * The screen and graphics are dropped here, while NeoForge's event returns them.
         */
        public BackgroundRendered(Screen screen, GuiGraphics guiGraphics) {
            super(screen);
        }
    }
}
