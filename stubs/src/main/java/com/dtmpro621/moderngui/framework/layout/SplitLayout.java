// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.layout.SplitLayout: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.layout;

import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;

import java.util.List;

/**
 * Two panes side by side: the first takes {@code ratio} of the width, the second the rest (at least its
 * minimum width when there is room). The last constructor flag is accepted and not used by the stand-in.
 */
public class SplitLayout extends GuiComponent {
    private final double ratio;
    private final GuiComponent first;
    private final GuiComponent second;

    public SplitLayout(String id, double ratio, GuiComponent first, GuiComponent second, boolean flag) {
        super(id);
        this.ratio = ratio;
        this.first = first;
        this.second = second;
        kids.addAll(List.of(first, second));
    }

    private int[] widths(GuiContext ctx, int width) {
        int gap = ctx.spacing(8);
        int inner = Math.max(0, width - gap);
        int left = (int) Math.round(inner * ratio);
        int minRight = second.constraints().minWidth();
        if (minRight > 0 && inner - left < minRight && inner > minRight) {
            left = inner - minRight;
        }
        return new int[] {left, inner - left, gap};
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        UiContext ui = UiContext.of(ctx);
        int[] w = widths(ctx, maxWidth);
        return Size.of(maxWidth, Math.max(first.preferredHeight(ui, w[0]), second.preferredHeight(ui, w[1])));
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
        UiContext ui = UiContext.of(ctx);
        int[] w = widths(ctx, available.width());
        first.layout(ui, available.x(), available.y(), w[0], available.height());
        second.layout(ui, available.x() + w[0] + w[2], available.y(), w[1], available.height());
    }
}
