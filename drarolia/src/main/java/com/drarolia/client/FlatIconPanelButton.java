/*
 * Draws a flat button as a filled rectangle with a one-pixel border, whose colours depend on the
 * active and hover state and are all scaled by the widget's alpha. When an item icon is given, it
 * is drawn at the left and the label follows it, left-aligned and cut with an ellipsis to fit.
 * Without an icon, the label is centred. The text uses a separate, dimmer colour while the button
 * is disabled.
 */
package com.drarolia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** Flat button with a small item icon. */
public final class FlatIconPanelButton extends Button {
    /**
     * ARGB colours, of which only the low 24 bits are used, because renderWidget puts the widget's
     * alpha in the top byte.
     */
    private static final int BG = 0xFF2C313A;
    private static final int BG_HOVER = 0xFF3D4654;
    private static final int BG_DISABLED = 0xFF1A1D22;
    private static final int EDGE = 0xFF6B7585;
    private static final int EDGE_HOVER = 0xFF9AA3B3;
    private static final int TEXT = 0xFFE8EAED;
    private static final int TEXT_DISABLED = 0xFF888888;

    private final ItemStack icon;

    public FlatIconPanelButton(Button.Builder builder, ItemStack icon) {
        super(builder);
        // A null icon is stored as EMPTY, which selects the centred-text branch.
        this.icon = icon == null ? ItemStack.EMPTY : icon;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX();
        int y0 = getY();
        int x1 = x0 + getWidth();
        int y1 = y0 + getHeight();
        // Being inactive takes priority over hover for both the background and the border.
        int bg = !active ? BG_DISABLED : (isHovered() ? BG_HOVER : BG);
        int edge = !active ? 0xFF444444 : (isHovered() ? EDGE_HOVER : EDGE);
        // The alpha goes from 0 to 1, becomes 0 to 255 rounded up, and is shifted into bits 24-31.
        // At 1.0 it is 255.
        int alpha = Mth.ceil(this.alpha * 255.0F) << 24;
        graphics.fill(x0, y0, x1, y1, alpha | (bg & 0x00FFFFFF));
        // The border strips are drawn inside the rectangle, over the background.
        graphics.fill(x0, y0, x1, y0 + 1, alpha | (edge & 0x00FFFFFF));
        graphics.fill(x0, y1 - 1, x1, y1, alpha | (edge & 0x00FFFFFF));
        graphics.fill(x0, y0, x0 + 1, y1, alpha | (edge & 0x00FFFFFF));
        graphics.fill(x1 - 1, y0, x1, y1, alpha | (edge & 0x00FFFFFF));

        Font font = Minecraft.getInstance().font;
        int fg = active ? TEXT : TEXT_DISABLED;
        int color = (fg & 0x00FFFFFF) | alpha;
        String msg = getMessage().getString();
        int textY = y0 + (getHeight() - 8) / 2;
        if (!icon.isEmpty()) {
            // Centres a 16-pixel icon. With height 20, that gives y0 + 2, and the text at y0 + 6.
            int iconY = y0 + (getHeight() - 16) / 2;
            graphics.renderItem(icon, x0 + 3, iconY);
            int textX = x0 + 22;
            // With width 120, maxW is 94, so text wider than 94 pixels is cut to 91 and "…" is
            // added.
            int maxW = getWidth() - 26;
            if (font.width(msg) > maxW) {
                msg = font.plainSubstrByWidth(msg, maxW - 3) + "…";
            }
            graphics.drawString(font, msg, textX, textY, color, false);
        } else {
            // Passing the Component keeps its styling, which the String branch loses.
            graphics.drawCenteredString(font, getMessage(), x0 + getWidth() / 2, textY, color);
        }
    }
}
