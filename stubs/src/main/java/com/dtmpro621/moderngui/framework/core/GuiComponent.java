// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.core.GuiComponent: only the members build_dim calls.
// A GuiComponent is also a core UiNode: the core layout/render/onClick calls go through the framework methods
// layout(GuiContext, Bounds) / renderSelf / hitTest + onMouseClicked, so framework nodes live in newest-generation trees.
package com.dtmpro621.moderngui.framework.core;

import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.event.HitTarget;
import com.dtmpro621.moderngui.framework.interaction.Scrollable;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.layout.PreferredHeightNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Base of framework components: id, constraints, bounds, children. */
public abstract class GuiComponent implements UiNode, PreferredHeightNode {
    private final String id;
    private LayoutConstraints constraints = LayoutConstraints.DEFAULT;
    private Bounds bounds = Bounds.EMPTY;
    private boolean visible = true;
    /** Children of containers; leaves keep it empty. */
    protected final List<UiNode> kids = new ArrayList<>();

    protected GuiComponent(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public GuiComponent withConstraints(LayoutConstraints lc) {
        this.constraints = lc != null ? lc : LayoutConstraints.DEFAULT;
        return this;
    }

    public LayoutConstraints constraints() {
        return constraints;
    }

    /** Own size before the minimum size is applied; maxWidth/maxHeight 0 = unbounded. */
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        return Size.of(maxWidth, ctx.spacing(20));
    }

    /** Measured size with the constraints' minimum size applied. */
    public Size measure(GuiContext ctx, int maxWidth, int maxHeight) {
        Size s = measureSelf(ctx, constraints, maxWidth, maxHeight);
        return Size.of(Math.max(s.width(), constraints.minWidth()), Math.max(s.height(), constraints.minHeight()));
    }

    /** Places this component; containers override it to place their children too. */
    public void layout(GuiContext ctx, Bounds available) {
        applyLayout(available);
    }

    public void applyLayout(Bounds b) {
        this.bounds = b;
    }

    @Override
    public Bounds bounds() {
        return bounds;
    }

    public boolean isVisible() {
        return visible;
    }

    public int zIndex() {
        return 0;
    }

    /** Layout runs on every frame and before every input, so this has nothing left to do. */
    public void markLayoutDirty() {
    }

    /** Asks the screen to draw these lines as a tooltip at the mouse this frame. */
    public void showHoverTooltip(GuiContext ctx, List<Component> lines) {
        ctx.setTooltip(lines);
    }

    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
    }

    protected boolean isInteractive() {
        return false;
    }

    /** Adds this component when it is visible, interactive and under the point. */
    public boolean hitTest(GuiContext ctx, int mouseX, int mouseY, List<HitTarget> out) {
        if (!isVisible() || !isInteractive() || !bounds.contains(mouseX, mouseY)) {
            return false;
        }
        out.add(new HitTarget(this, zIndex()));
        return true;
    }

    public boolean onMouseClicked(GuiContext ctx, double mouseX, double mouseY, int button) {
        return false;
    }

    // ---- core UiNode, routed to the framework methods ----

    @Override
    public List<UiNode> children() {
        return Collections.unmodifiableList(kids);
    }

    @Override
    public void layout(UiContext ctx, int x, int y, int width, int height) {
        layout(ctx, new Bounds(x, y, width, height));
    }

    @Override
    public void render(UiContext ctx, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        ctx.setMouse(mouseX, mouseY);
        renderSelf(graphics, ctx);
        renderChildren(ctx, graphics, mouseX, mouseY, partialTick);
    }

    protected void renderChildren(UiContext ctx, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (UiNode child : children()) {
            child.render(ctx, graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean onClick(UiContext ctx, double mouseX, double mouseY, int button) {
        List<HitTarget> hits = new ArrayList<>();
        if (!hitTest(ctx, (int) mouseX, (int) mouseY, hits)) {
            return false;
        }
        return onMouseClicked(ctx, mouseX, mouseY, button);
    }

    @Override
    public boolean onMouseScrolled(UiContext ctx, double mouseX, double mouseY, double deltaX, double deltaY) {
        if (this instanceof Scrollable s && visible && bounds.contains((int) mouseX, (int) mouseY)
                && s.canScroll(deltaY)) {
            return s.scrollBy(deltaY, ctx);
        }
        return false;
    }

    @Override
    public int preferredHeight(UiContext ctx, int width) {
        return measure(ctx, width, 0).height();
    }

    /** Width a node wants when nothing bounds it (0 for plain core nodes). */
    public static int intrinsicWidth(UiNode node, UiContext ctx) {
        return node instanceof GuiComponent c ? c.measure(ctx, 0, 0).width() : 0;
    }
}
