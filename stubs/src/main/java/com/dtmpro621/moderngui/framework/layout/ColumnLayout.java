// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.layout.ColumnLayout: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.layout;

import com.dtmpro621.moderngui.core.UiBounds;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.layout.PreferredHeightNode;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Stacks its children top to bottom at their preferred heights, full width, {@code gap} apart. Children whose
 * constraints grow share the spare height by weight, or give up height (down to their minimum) when the column is
 * too short. What still does not fit scrolls: the mouse wheel moves it one layout row per notch, children are
 * clipped to the column (and the screen ignores clicks outside it).
 */
public class ColumnLayout extends GuiComponent {
    private final int gap;
    private int scrollY;
    private int maxScroll;

    public ColumnLayout(String id, int gap, List<? extends UiNode> children) {
        super(id);
        this.gap = gap;
        kids.addAll(children);
    }

    public int scrollY() {
        return scrollY;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        UiContext ui = UiContext.of(ctx);
        int width = maxWidth;
        if (width <= 0) {
            for (UiNode child : kids) {
                width = Math.max(width, intrinsicWidth(child, ui));
            }
        }
        int h = gap * Math.max(0, kids.size() - 1);
        for (UiNode child : kids) {
            h += PreferredHeightNode.heightOf(child, ui, width);
        }
        return Size.of(width, h);
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
        UiContext ui = UiContext.of(ctx);
        int[] heights = heights(ui, available.width(), available.height());
        int content = gap * Math.max(0, heights.length - 1);
        for (int h : heights) {
            content += h;
        }
        maxScroll = Math.max(0, content - available.height());
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));
        int y = available.y() - scrollY;
        for (int i = 0; i < heights.length; i++) {
            kids.get(i).layout(ui, available.x(), y, available.width(), heights[i]);
            y += heights[i] + gap;
        }
    }

    /** Preferred heights, with the spare (or missing) height shared by the growing children. */
    private int[] heights(UiContext ui, int width, int height) {
        int n = kids.size();
        int[] heights = new int[n];
        float growSum = 0f;
        int used = gap * Math.max(0, n - 1);
        for (int i = 0; i < n; i++) {
            heights[i] = PreferredHeightNode.heightOf(kids.get(i), ui, width);
            used += heights[i];
            growSum += growOf(kids.get(i));
        }
        int spare = height - used;
        if (spare != 0 && growSum > 0f) {
            for (int i = 0; i < n; i++) {
                UiNode child = kids.get(i);
                float g = growOf(child);
                if (g > 0f) {
                    int min = Math.max(0, ((GuiComponent) child).constraints().minHeight());
                    heights[i] = Math.max(min, heights[i] + Math.round(spare * g / growSum));
                }
            }
        }
        return heights;
    }

    /** Scrolls so that {@code target} (a descendant's bounds) starts at the top of the view; false if no change. */
    public boolean reveal(UiContext ctx, UiBounds target) {
        Bounds b = bounds();
        if (target.y() >= b.y() && target.y() + target.height() <= b.y() + b.height()) {
            return false;
        }
        int next = Math.max(0, Math.min(maxScroll, scrollY + target.y() - b.y()));
        if (next == scrollY) {
            return false;
        }
        scrollY = next;
        layout(ctx, b);
        return true;
    }

    @Override
    public boolean onMouseScrolled(UiContext ctx, double mouseX, double mouseY, double deltaX, double deltaY) {
        if (maxScroll <= 0 || !bounds().contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        int next = scrollY - (int) Math.round(deltaY * ctx.layoutRowHeight());
        scrollY = Math.max(0, Math.min(maxScroll, next));
        layout(ctx, bounds());
        return true;
    }

    @Override
    protected void renderChildren(UiContext ctx, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (maxScroll <= 0) {
            super.renderChildren(ctx, graphics, mouseX, mouseY, partialTick);
            return;
        }
        Bounds b = bounds();
        graphics.enableScissor(b.x(), b.y(), b.x() + b.width(), b.y() + b.height());
        super.renderChildren(ctx, graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();
    }

    static float growOf(UiNode node) {
        return node instanceof GuiComponent c ? Math.max(0f, c.constraints().grow()) : 0f;
    }
}
