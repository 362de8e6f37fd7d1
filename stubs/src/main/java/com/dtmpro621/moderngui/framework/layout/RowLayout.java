// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.layout.RowLayout: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.layout;

import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.layout.PreferredHeightNode;

import java.util.List;

/**
 * Lays its children left to right, {@code gap} apart. Children that do not grow keep their own width (at least
 * their minimum width); the rest of the width is shared by the growing ones by weight. When no child grows, the
 * width is split evenly. The row is as tall as its tallest child.
 */
public class RowLayout extends GuiComponent {
    private final int gap;

    public RowLayout(String id, int gap, List<? extends UiNode> children) {
        super(id);
        this.gap = gap;
        kids.addAll(children);
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        UiContext ui = UiContext.of(ctx);
        int width = maxWidth;
        if (width <= 0) {
            width = gap * Math.max(0, kids.size() - 1);
            for (UiNode child : kids) {
                width += intrinsicWidth(child, ui);
            }
        }
        int[] widths = widths(ui, width);
        int h = 0;
        for (int i = 0; i < kids.size(); i++) {
            h = Math.max(h, PreferredHeightNode.heightOf(kids.get(i), ui, widths[i]));
        }
        return Size.of(width, h);
    }

    /** Width of each child for a row {@code width} wide. */
    protected int[] widths(UiContext ui, int width) {
        int n = kids.size();
        int[] w = new int[n];
        if (n == 0) {
            return w;
        }
        int free = width - gap * (n - 1);
        float growSum = 0f;
        int fixed = 0;
        for (int i = 0; i < n; i++) {
            float g = ColumnLayout.growOf(kids.get(i));
            growSum += g;
            if (g <= 0f) {
                UiNode child = kids.get(i);
                int min = child instanceof GuiComponent c ? c.constraints().minWidth() : -1;
                w[i] = Math.max(min, intrinsicWidth(child, ui));
                fixed += w[i];
            }
        }
        if (growSum <= 0f) {
            for (int i = 0; i < n; i++) {
                w[i] = Math.max(0, free / n);
            }
            return w;
        }
        if (fixed > free && fixed > 0) {
            for (int i = 0; i < n; i++) {
                if (ColumnLayout.growOf(kids.get(i)) <= 0f) {
                    w[i] = w[i] * Math.max(0, free) / fixed;
                }
            }
            fixed = Math.max(0, free);
        }
        int spare = Math.max(0, free - fixed);
        for (int i = 0; i < n; i++) {
            float g = ColumnLayout.growOf(kids.get(i));
            if (g > 0f) {
                w[i] = Math.round(spare * g / growSum);
            }
        }
        return w;
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
        UiContext ui = UiContext.of(ctx);
        int[] widths = widths(ui, available.width());
        int x = available.x();
        for (int i = 0; i < kids.size(); i++) {
            kids.get(i).layout(ui, x, available.y(), widths[i], available.height());
            x += widths[i] + gap;
        }
    }
}
