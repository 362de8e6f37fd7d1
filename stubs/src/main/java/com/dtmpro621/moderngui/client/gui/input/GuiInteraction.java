// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.input.GuiInteraction (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.input;

/** Something in an old-generation screen that takes clicks; the others are told when one took it. */
public interface GuiInteraction {
    boolean mouseClicked(double mouseX, double mouseY, int button);

    default void blur() {
    }

    default void onPeerClicked(GuiInteraction active) {
        blur();
    }

    default void onGlobalBlur() {
        blur();
    }
}
