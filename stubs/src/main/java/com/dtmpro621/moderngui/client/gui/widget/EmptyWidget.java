// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.EmptyWidget (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;

import net.minecraft.client.gui.GuiGraphics;

/** A widget that draws nothing. */
public final class EmptyWidget extends AbstractPlaceableWidget {
    public static final EmptyWidget INSTANCE = new EmptyWidget();

    private EmptyWidget() {
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public int measurePrefHeight(LayoutContext ctx, int innerWidth) {
        return 0;
    }
}
