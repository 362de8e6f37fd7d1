/*
 * Shows one status line for a running orphan clear, with its percent and remaining volume count
 * taken from the snapshot supplier, and takes up no height otherwise. The supplier is read anew in
 * both measuring and rendering, so height follows the snapshot at each layout pass and render
 * skips drawing whenever the current snapshot reports no clear. A null snapshot or a negative
 * percent both count as no clear running.
 */
package com.drarolia.client.widget;

import com.drarolia.network.PlotAdminSnapshot;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PlotAdminOrphanBannerNode extends GuiComponent {

    private final Supplier<PlotAdminSnapshot> snapshot;

    public PlotAdminOrphanBannerNode(String id, Supplier<PlotAdminSnapshot> snapshot) {
        super(id);
        this.snapshot = snapshot;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        PlotAdminSnapshot snap = snapshot.get();
        // Collapses to zero height while no orphan clear is running
        if (snap == null || snap.orphanClearPercent() < 0) {
            // Keeps the offered width but gives zero height so the banner takes no vertical space.
            return Size.of(maxWidth > 0 ? maxWidth : 0, 0);
        }
        int width = maxWidth > 0 ? maxWidth : ctx.spacing(200);
        // One text line plus a scaled 4 px of padding.
        return Size.of(width, ctx.font().lineHeight + ctx.spacing(4));
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        PlotAdminSnapshot snap = snapshot.get();
        // Re-checked because the snapshot can change between layout and render; nothing is drawn
        // if the clear has ended.
        if (snap == null || snap.orphanClearPercent() < 0) {
            return;
        }
        Bounds b = bounds();
        Component line = Component.translatable("build_dim.admin.orphan_clear_status",
                snap.orphanClearPercent(), snap.orphanClearVolumesRemaining());
        // Centres the text vertically, and the max with 0 keeps it from starting above the top
        // when the bounds are shorter than a line.
        int textY = b.y() + Math.max(0, (b.height() - ctx.font().lineHeight) / 2);
        graphics.drawString(ctx.font(), line, b.x(), textY, ctx.theme().accentHover(), false);
    }
}
