/*
 * Draws one tab of a segmented strip whose selected look comes from a supplier, read again on
 * every frame. The tab therefore follows the screen's active tab without being told of changes.
 * Clicks still go through the normal Button press handler given in the builder.
 */
package com.drarolia.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.util.Mth;

/** Segmented tab control for the floor tabs of {@link PlotScreen}. */
public final class PlotTabButton extends Button {
    /**
     * A null result counts as not selected, because renderWidget tests it with
     * Boolean.TRUE.equals.
     */
    private final Supplier<Boolean> selected;

    public PlotTabButton(Button.Builder builder, Supplier<Boolean> selected) {
        super(builder);
        this.selected = selected;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = this.getX();
        int y0 = this.getY();
        int x1 = x0 + this.getWidth();
        int y1 = y0 + this.getHeight();
        boolean on = Boolean.TRUE.equals(selected.get());
        // Turns the widget's alpha from the 0 to 1 range into a top byte, so 1.0 gives 255. Each
        // colour below drops its own top byte and takes this one, so the whole tab fades together.
        int alpha = Mth.ceil(this.alpha * 255.0F) << 24;
        int fill = on ? 0xFF34_3D4A : 0xFF22_262E;
        // Hover lightens only an unselected tab; a selected tab keeps its fill.
        if (!on && this.isHovered()) {
            fill = 0xFF2A_3038;
        }
        int edge = on ? 0xFF5A_8AC8 : 0xFF4A_5566;
        int bottomAccent = on ? 0xFF6C_A0E8 : 0;

        graphics.fill(x0, y0, x1, y1, alpha | (fill & 0x00FF_FFFF));
        graphics.fill(x0, y0, x1, y0 + 1, alpha | (edge & 0x00FF_FFFF));
        graphics.fill(x0, y1 - 1, x1, y1, alpha | (edge & 0x00FF_FFFF));
        graphics.fill(x0, y0, x0 + 1, y1, alpha | (edge & 0x00FF_FFFF));
        graphics.fill(x1 - 1, y0, x1, y1, alpha | (edge & 0x00FF_FFFF));
        // A selected tab gets a 2-pixel strip just inside its bottom border.
        if (on && bottomAccent != 0) {
            graphics.fill(x0 + 1, y1 - 3, x1 - 1, y1 - 1, alpha | (bottomAccent & 0x00FF_FFFF));
        }

        Font font = Minecraft.getInstance().font;
        int text = on ? 0xFFF0_F4FA : 0xFF8E96A3;
        // A disabled tab uses grey text whatever its selection.
        if (!this.active) {
            text = 0xFF66_6666;
        }
        // Subtracting the 8-pixel text height centres the label; at height 18 it sits 5 pixels
        // below the top.
        graphics.drawCenteredString(font, this.getMessage(), x0 + this.getWidth() / 2, y0 + (this.getHeight() - 8) / 2, alpha | (text & 0x00FF_FFFF));
    }
}
