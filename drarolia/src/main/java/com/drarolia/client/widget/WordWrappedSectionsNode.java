/*
 * A GUI node that word-wraps a list of text sections into one padded block, with a fixed gap
 * between sections. Measuring and rendering both wrap at the width minus twice the padding, so the
 * measured height matches what is drawn at that width. Drawing is clipped to the node's bounds,
 * and lines that do not fit are dropped.
 */
package com.drarolia.client.widget;

import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class WordWrappedSectionsNode extends GuiComponent {
    private final List<Component> sections;
    private final int pad;
    private final int sectionGap;
    private final int color;

    public WordWrappedSectionsNode(String id, List<Component> sections, int pad, int sectionGap, int color) {
        super(id);
        this.sections = sections;
        this.pad = pad;
        this.sectionGap = sectionGap;
        this.color = color;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        // The wrap width is the offered width, or spacing(280) when none is given, minus padding
        // on both sides, with a floor of 10. For example, maxWidth 200 with pad 6 gives 188.
        int maxW = Math.max(10, (maxWidth > 0 ? maxWidth : ctx.spacing(280)) - pad * 2);
        Font font = ctx.font();
        int h = pad;
        for (int i = 0; i < sections.size(); i++) {
            for (FormattedCharSequence ignored : font.split(sections.get(i), maxW)) {
                h += font.lineHeight;
            }
            // The gap goes only between sections, never after the last one.
            if (i < sections.size() - 1) {
                h += sectionGap;
            }
        }
        // The height is pad + lines × lineHeight + gaps + pad. For example, sections of 3 and 2
        // lines with lineHeight 9, gap 4 and pad 6 give 6+27+4+18+6 = 61.
        return Size.of(maxWidth > 0 ? maxWidth : maxW + pad * 2, h + pad);
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        Font font = ctx.font();
        int maxW = Math.max(10, b.width() - pad * 2);
        int y = b.y() + pad;
        // The scissor clips drawing to the bounds, and the finally block turns it off even after
        // the early return below.
        graphics.enableScissor(b.x(), b.y(), b.x() + b.width(), b.y() + b.height());
        try {
            for (int i = 0; i < sections.size(); i++) {
                for (FormattedCharSequence line : font.split(sections.get(i), maxW)) {
                    graphics.drawString(font, line, b.x() + pad, y, color, false);
                    y += font.lineHeight;
                    // Stop once the next line would no longer fit inside the bounds
                    if (y > b.y() + b.height() - font.lineHeight) {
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
