/*
 * Draws the button as a filled rectangle with a one-pixel border, picking colours from its active
 * and hover state and scaling all of them by the widget's alpha. The label is then centred, or,
 * when an item icon is present, drawn left-aligned after the icon and cut with an ellipsis to fit.
 */
package com.drarolia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** Destructive actions: dark red panel with a red edge and light text, optionally with an item icon. */
public final class DangerIconButton extends Button {
    /**
     * ARGB colours, of which only the low 24 bits are used, because renderWidget replaces the top
     * byte with the widget's own alpha.
     */
    private static final int BG = 0xFF3A2226;
    private static final int BG_HOVER = 0xFF50262C;
    private static final int BG_DISABLED = 0xFF221A1C;
    private static final int EDGE = 0xFFC94A54;
    private static final int EDGE_HOVER = 0xFFFF6B76;
    private static final int TEXT = 0xFFFFE4E6;

    private final ItemStack icon;

    public DangerIconButton(Button.Builder builder, ItemStack icon) {
        super(builder);
        // A null icon becomes EMPTY, so renderWidget needs no null check and falls back to centred
        // text.
        this.icon = icon == null ? ItemStack.EMPTY : icon;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX();
        int y0 = getY();
        int x1 = x0 + getWidth();
        int y1 = y0 + getHeight();
        // The disabled state wins over hover, so an inactive button keeps its disabled colours
        // under the cursor.
        int bg = !active ? BG_DISABLED : (isHovered() ? BG_HOVER : BG);
        int edge = !active ? 0xFF553333 : (isHovered() ? EDGE_HOVER : EDGE);
        // Alpha 1.0 gives 255 in bits 24-31, and 0.5 gives ceil(127.5) = 128.
        int alpha = Mth.ceil(this.alpha * 255.0F) << 24;
        graphics.fill(x0, y0, x1, y1, alpha | (bg & 0x00FFFFFF));
        // The four one-pixel strips lie inside the bounds and are painted over the background.
        graphics.fill(x0, y0, x1, y0 + 1, alpha | (edge & 0x00FFFFFF));
        graphics.fill(x0, y1 - 1, x1, y1, alpha | (edge & 0x00FFFFFF));
        graphics.fill(x0, y0, x0 + 1, y1, alpha | (edge & 0x00FFFFFF));
        graphics.fill(x1 - 1, y0, x1, y1, alpha | (edge & 0x00FFFFFF));

        Font font = Minecraft.getInstance().font;
        // The text keeps one colour in every state, and only its alpha varies.
        int color = alpha | (TEXT & 0x00FFFFFF);
        String msg = getMessage().getString();
        int textY = y0 + (getHeight() - 8) / 2;
        if (!icon.isEmpty()) {
            // With height 20, the icon sits at y0 + 2 and the text at y0 + 6.
            int iconY = y0 + (getHeight() - 16) / 2;
            graphics.renderItem(icon, x0 + 3, iconY);
            int textX = x0 + 22;
            int maxW = getWidth() - 26;
            if (font.width(msg) > maxW) {
                msg = font.plainSubstrByWidth(msg, maxW - 3) + "…";
            }
            graphics.drawString(font, msg, textX, textY, color, false);
        } else {
            // The Component is passed directly, so its styling is kept.
            graphics.drawCenteredString(font, getMessage(), x0 + getWidth() / 2, textY, color);
        }
    }
}
