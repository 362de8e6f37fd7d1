// Stand-in for ModernGUI's com.dtmpro621.moderngui.core.UiNode: only the members build_dim calls.
package com.dtmpro621.moderngui.core;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A node of the newest-generation tree. The screen walks {@link #children()} itself: it ticks every
 * node and sends a click to the deepest node under the point first, then to its parents.
 */
public interface UiNode {
    UiBounds bounds();

    List<UiNode> children();

    void layout(UiContext ctx, int x, int y, int width, int height);

    void render(UiContext ctx, GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Handles a click on this node only (children were asked first); true = consumed. */
    boolean onClick(UiContext ctx, double mouseX, double mouseY, int button);

    default boolean onMouseScrolled(UiContext ctx, double mouseX, double mouseY, double deltaX, double deltaY) {
        return false;
    }

    default boolean onMouseDragged(UiContext ctx, double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default void tick(UiContext ctx) {
    }
}
