// Stand-in for ModernGUI's com.dtmpro621.moderngui.widget.TabBarNode: only the members build_dim calls.
package com.dtmpro621.moderngui.widget;

import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.descriptor.ActionDescriptor;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.layout.PreferredHeightNode;
import com.dtmpro621.moderngui.principle.InformationRegion;
import com.dtmpro621.moderngui.state.Observable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A row of tab buttons over the panel of the selected tab. The selected index lives in the observable:
 * clicking a tab sets it, and the panel shown follows it.
 */
public class TabBarNode extends GuiComponent {
    private final Observable<Integer> selected;
    private final List<ButtonNode> tabs = new ArrayList<>();
    private final List<UiNode> panels = new ArrayList<>();

    public TabBarNode(InformationRegion region, Observable<Integer> selected) {
        super("tabs");
        this.selected = selected;
    }

    public void addTab(Component label, UiNode panel) {
        int index = tabs.size();
        tabs.add(new ButtonNode(label, n -> selected.set(index), ButtonStyle.GHOST));
        panels.add(panel);
    }

    /** Accepted; the stand-in switches tabs without animation. */
    public void enableAnimatedTransitions() {
    }

    public int selectedIndex() {
        Integer v = selected.get();
        int i = v == null ? 0 : v;
        return panels.isEmpty() ? 0 : Math.max(0, Math.min(i, panels.size() - 1));
    }

    private UiNode panel() {
        return panels.isEmpty() ? null : panels.get(selectedIndex());
    }

    @Override
    public List<UiNode> children() {
        List<UiNode> out = new ArrayList<>(tabs);
        UiNode p = panel();
        if (p != null) {
            out.add(p);
        }
        return out;
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        UiContext ui = UiContext.of(ctx);
        UiNode p = panel();
        int panelH = p == null ? 0 : PreferredHeightNode.heightOf(p, ui, maxWidth) + ctx.spacing(4);
        return Size.of(maxWidth, ui.layoutRowHeight() + panelH);
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
        UiContext ui = UiContext.of(ctx);
        int rowH = ui.layoutRowHeight();
        int n = Math.max(1, tabs.size());
        int w = available.width() / n;
        for (int i = 0; i < tabs.size(); i++) {
            ButtonNode tab = tabs.get(i);
            tab.setStyle(i == selectedIndex() ? ActionDescriptor.ActionStyle.PRIMARY : ActionDescriptor.ActionStyle.GHOST);
            tab.layout(ui, available.x() + i * w, available.y(), w, rowH);
        }
        UiNode p = panel();
        if (p != null) {
            int top = available.y() + rowH + ctx.spacing(4);
            p.layout(ui, available.x(), top, available.width(), Math.max(0, available.y() + available.height() - top));
        }
    }
}
