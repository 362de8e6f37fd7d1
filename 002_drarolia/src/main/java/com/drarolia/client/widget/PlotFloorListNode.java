/*
 * Shows a scrollable list of floor palette keys, three rows tall, with each row drawn as the key's
 * block item plus the key text with underscores turned into spaces, and lets a left click pick a
 * row. The selected index is kept here and reported through the pick callback, while
 * setSelectedIndex lets the owner move it without firing that callback. Layout caches the scaled
 * row height in lastRowH, which maxScrollY and contentBounds read, so those follow the last layout
 * pass while rendering and clicks recompute the height from the context. The scroll offset is in
 * pixels and is clamped to [0, maxScrollY] on each scroll and layout.
 */
package com.drarolia.client.widget;

import com.drarolia.plot.PlotFloorPalette;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.event.HitTarget;
import com.dtmpro621.moderngui.framework.interaction.Scrollable;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.render.RoundRects;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class PlotFloorListNode extends GuiComponent implements Scrollable {

    private static final int VISIBLE_ROWS = 3;
    private static final int ITEM_SIZE = 16;
    private static final int PAD = 2;

    /**
     * Fetched once at construction; every index in this class is a position in this list.
     */
    private final List<String> keys = PlotFloorPalette.keysInUiOrder();
    private final IntConsumer onPick;
    private int selectedIndex;
    private int scrollY;
    /**
     * Seeded with the unscaled row height so maxScrollY has a sensible value before the first
     * layout.
     */
    private int lastRowH = 18;

    public PlotFloorListNode(String id, int initialIndex, IntConsumer onPick) {
        super(id);
        this.onPick = onPick;
        this.selectedIndex = clampIndex(initialIndex);
        // A negative minimum width counts as unset in measureSelf, which only uses lc.minWidth()
        // when it is zero or more.
        withConstraints(LayoutConstraints.builder().minSize(-1, 54).build());
    }

    /**
     * Unlike a click, this does not call onPick, so the owner can sync the selection without a
     * feedback loop.
     */
    public void setSelectedIndex(int index) {
        int next = clampIndex(index);
        if (next != selectedIndex) {
            selectedIndex = next;
            markLayoutDirty();
        }
    }

    /**
     * Pins an index into the key list, for example with 5 keys 9 becomes 4 and -3 becomes 0; an
     * empty list yields 0 even though no key exists there.
     */
    private int clampIndex(int index) {
        if (keys.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, keys.size() - 1));
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        int row = rowHeight(ctx);
        int h = VISIBLE_ROWS * row;
        // Width comes from the available space, else a set minimum width, else a scaled 200.
        int w = maxWidth > 0 ? maxWidth : (lc.minWidth() >= 0 ? lc.minWidth() : ctx.spacing(200));
        return Size.of(w, h);
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        lastRowH = rowHeight(ctx);
        applyLayout(available);
        // Row height can shrink between passes, which lowers maxScrollY, so the old offset is
        // pulled back into range.
        scrollY = Math.min(scrollY, maxScrollY());
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        int row = rowHeight(ctx);
        int viewportH = VISIBLE_ROWS * row;
        RoundRects.fill(graphics, b.x(), b.y(), b.width(), b.height(), ctx.theme().radiusSmall(), 0x28000000);
        RoundRects.plate(graphics, b.x(), b.y(), b.width(), b.height(), ctx.theme().radiusSmall(), 0,
                ctx.theme().borderStrong());
        // The clip covers only the three-row viewport, so rows never spill past it even if the
        // bounds are taller.
        graphics.enableScissor(b.x(), b.y(), b.x() + b.width(), b.y() + viewportH);

        // Example with an 18 px row and scrollY 25: first is 1 and yOff is -7, so key 1 starts 7
        // px above the top and is clipped.
        int first = scrollY / row;
        int yOff = -(scrollY % row);
        // One extra row covers a partially scrolled-in row at the bottom
        for (int vis = 0; vis < VISIBLE_ROWS + 1; vis++) {
            int idx = first + vis;
            if (idx < 0 || idx >= keys.size()) {
                continue;
            }
            int top = b.y() + yOff + vis * row;
            // Skips rows lying wholly above or below the viewport.
            if (top + row <= b.y() || top >= b.y() + viewportH) {
                continue;
            }
            renderRow(graphics, ctx, keys.get(idx), idx, b.x(), top, b.width(), row);
        }
        graphics.disableScissor();
    }

    private void renderRow(GuiGraphics graphics, GuiContext ctx, String key, int index, int x, int top, int width,
            int height) {
        boolean selected = index == selectedIndex;
        boolean hover = rowBounds(x, top, width, height).contains(ctx.mouseX(), ctx.mouseY());
        if (selected) {
            // The selected row gets a dark fill and a 4 px accent bar along its left edge.
            graphics.fill(x, top, x + width, top + height, 0xFF2D3548);
            graphics.fill(x, top, x + 4, top + height, 0xFFFFC14D);
        }

        int color = selected
                ? 0xFFFFF2D6
                : (hover ? 0xFFFFFF : 0xD0D4DC);
        ItemStack stack = new ItemStack(PlotFloorPalette.blockForKey(key).asItem());
        // Centres the 16 px item in the row, e.g. a row of 18 leaves 1 px above.
        int iy = top + (height - ITEM_SIZE) / 2;
        graphics.renderItem(stack, x + PAD, iy);

        String label = key.replace('_', ' ');
        // Text starts after the item and a 4 px gap and is centred assuming 8 px glyph height.
        graphics.drawString(ctx.font(), label, x + PAD + ITEM_SIZE + 4, top + (height - 8) / 2, color, false);
    }

    private Bounds rowBounds(int x, int top, int width, int height) {
        return new Bounds(x, top, width, height);
    }

    private int rowHeight(GuiContext ctx) {
        return ctx.spacing(18);
    }

    @Override
    public boolean hitTest(GuiContext ctx, int mouseX, int mouseY, List<HitTarget> out) {
        if (isVisible() && bounds().contains(mouseX, mouseY)) {
            out.add(new HitTarget(this, zIndex()));
            return true;
        }
        return false;
    }

    @Override
    protected boolean isInteractive() {
        return isVisible();
    }

    @Override
    public boolean onMouseClicked(GuiContext ctx, double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        // Clicks outside the bounds are not consumed, so other components can take them.
        if (!bounds().contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        int row = rowHeight(ctx);
        // Clicks inside the bounds but below the three rows are consumed yet change nothing.
        if ((int) mouseY - bounds().y() >= VISIBLE_ROWS * row) {
            return true;
        }
        // Example: scrollY 25, a click 20 px below the top and an 18 px row give (25 + 20) / 18 =
        // 2.
        int idx = (scrollY + (int) mouseY - bounds().y()) / row;
        if (idx < 0 || idx >= keys.size()) {
            return true;
        }
        selectedIndex = idx;
        // The callback gets the index, not the key.
        onPick.accept(idx);
        markLayoutDirty();
        return true;
    }

    @Override
    public boolean canScroll(double delta) {
        return maxScrollY() > 0;
    }

    @Override
    public boolean scrollBy(double delta, GuiContext ctx) {
        if (!canScroll(delta)) {
            return false;
        }
        int row = rowHeight(ctx);
        // Positive delta lowers scrollY, scrolling toward the top; one unit of delta moves one
        // row, e.g. delta -1.5 with an 18 px row adds 27 px.
        int next = scrollY - (int) Math.round(delta * row);
        scrollY = Math.max(0, Math.min(maxScrollY(), next));
        return true;
    }

    @Override
    public int scrollY() {
        return scrollY;
    }

    @Override
    public int maxScrollY() {
        // Example: 10 keys at 18 px give 180 - 54 = 126; three keys or fewer give 0, which makes
        // canScroll false.
        int content = keys.size() * lastRowH;
        int viewport = VISIBLE_ROWS * lastRowH;
        return Math.max(0, content - viewport);
    }

    @Override
    public Bounds viewportBounds() {
        return bounds();
    }

    @Override
    public Bounds contentBounds() {
        Bounds b = bounds();
        // Content height covers every key at the cached row height, starting at the component top.
        return new Bounds(b.x(), b.y(), b.width(), keys.size() * lastRowH);
    }
}
