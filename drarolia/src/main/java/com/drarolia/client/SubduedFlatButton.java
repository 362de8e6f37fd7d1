/*
 * Renders a flat button with a one-pixel frame, choosing fill, frame and text colours from whether
 * it is active and hovered, while click handling stays with Button.
 */
package com.drarolia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.util.Mth;

/**
 * Secondary / utility button used for Clear Entities and the admin regen action:
 * darker fill, flat neutral border, dimmer text.
 */
public final class SubduedFlatButton extends Button {
    private static final int BG = 0xFF25_2930;
    private static final int BG_HOVER = 0xFF2E_343D;
    private static final int BG_DISABLED = 0xFF1A_1D22;
    private static final int EDGE = 0xFF4F_5866;
    private static final int TEXT = 0xFF9A_A2AE;
    private static final int TEXT_DISABLED = 0xFF5C_6269;

    public SubduedFlatButton(Builder builder) {
        super(builder);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = this.getX();
        int y0 = this.getY();
        int x1 = x0 + this.getWidth();
        int y1 = y0 + this.getHeight();
        // Disabled wins over hover: an inactive button keeps BG_DISABLED even under the cursor,
        // and its frame and text switch to their disabled colours too.
        int bg = this.active ? (this.isHovered() ? BG_HOVER : BG) : BG_DISABLED;
        int edge = this.active ? EDGE : 0xFF3A_3A3A;
        // Alpha 1.0 becomes 255 in the top byte. It replaces each constant's own alpha, so the
        // button fades as a whole.
        int alpha = Mth.ceil(this.alpha * 255.0F) << 24;

        graphics.fill(x0, y0, x1, y1, alpha | (bg & 0x00FF_FFFF));
        graphics.fill(x0, y0, x1, y0 + 1, alpha | (edge & 0x00FF_FFFF));
        graphics.fill(x0, y1 - 1, x1, y1, alpha | (edge & 0x00FF_FFFF));
        graphics.fill(x0, y0, x0 + 1, y1, alpha | (edge & 0x00FF_FFFF));
        graphics.fill(x1 - 1, y0, x1, y1, alpha | (edge & 0x00FF_FFFF));

        Font font = Minecraft.getInstance().font;
        int fg = this.active ? TEXT : TEXT_DISABLED;
        // (height - 8) / 2 centres the 8-pixel text line, so an 18-high button puts it 5 pixels
        // down.
        graphics.drawCenteredString(font, this.getMessage(), x0 + this.getWidth() / 2, y0 + (this.getHeight() - 8) / 2, alpha | (fg & 0x00FF_FFFF));
    }
}
