/*
 * Draws a list of text sections, each word-wrapped to the widget's width, with padding around the
 * edges and a fixed gap between sections. The height measurement and the render use the same
 * wrapping and spacing rules. Rendering clips to the widget's bounds and stops once no further
 * line fits.
 */
package com.drarolia.client.gui.admin;

import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.client.gui.widget.AbstractPlaceableWidget;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class WordWrappedSectionsWidget extends AbstractPlaceableWidget {
    private final List<Component> sections;
    private final int pad;
    private final int sectionGap;
    private final int color;

    public WordWrappedSectionsWidget(List<Component> sections, int pad, int sectionGap, int color) {
        this.sections = sections;
        this.pad = pad;
        this.sectionGap = sectionGap;
        this.color = color;
    }

    @Override
    public void layout(int x, int y, int w, int h, LayoutContext ctx) {
        setBounds(x, y, w, h);
    }

    @Override
    public int measurePrefHeight(LayoutContext ctx, int innerWidth) {
        // Wrap width never drops below 10; for example, innerWidth 20 with pad 8 gives 4, which is
        // raised to 10.
        int maxW = Math.max(10, innerWidth - pad * 2);
        var font = ctx.font();
        int h = pad;
        for (int i = 0; i < sections.size(); i++) {
            var lines = font.split(sections.get(i), maxW);
            for (var ignored : lines) {
                h += font.lineHeight;
            }
            // Gaps go only between sections, so n sections add n-1 gaps; for example, sections of
            // 2 and 1 lines with lineHeight 9, pad 4 and gap 6 give 4+18+6+9+4 = 41.
            if (i < sections.size() - 1) {
                h += sectionGap;
            }
        }
        return h + pad;
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        var font = ctx.font();
        int maxW = Math.max(10, bw - pad * 2);
        int y = by + pad;
        // The scissor clips partial glyphs at the edges, and the finally block disables it even
        // when the loop returns early.
        graphics.enableScissor(bx, by, bx + bw, by + bh);
        try {
            for (int i = 0; i < sections.size(); i++) {
                var lines = font.split(sections.get(i), maxW);
                for (var line : lines) {
                    graphics.drawString(font, line, bx + pad, y, color, false);
                    y += font.lineHeight;
                    // Stop once the next line would no longer fit inside the bounds
                    if (y > by + bh - font.lineHeight) {
                        return;
                    }
                }
                if (i < sections.size() - 1) {
                    y += sectionGap;
                }
            }
        } finally {
            graphics.disableScissor();
        }
    }
}
