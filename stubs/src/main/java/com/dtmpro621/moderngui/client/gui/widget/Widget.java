// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.Widget (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** An old-generation widget: placed by its parent, drawn, and asked for what takes clicks. */
public interface Widget {
    void layout(int x, int y, int w, int h, LayoutContext ctx);

    void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick);

    /** Height wanted at a width (one control row unless overridden). */
    default int measurePrefHeight(LayoutContext ctx, int innerWidth) {
        return ctx.scaled(20);
    }

    default void collectInteractions(List<GuiInteraction> out) {
    }
}
