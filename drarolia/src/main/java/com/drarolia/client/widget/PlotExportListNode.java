package com.drarolia.client.widget;

import com.drarolia.client.ClientHooks;
import com.dtmpro621.moderngui.framework.core.Bounds;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.core.Size;
import com.dtmpro621.moderngui.framework.event.HitTarget;
import com.dtmpro621.moderngui.framework.interaction.Scrollable;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.render.RoundRects;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PlotExportListNode extends GuiComponent implements Scrollable {
    private static final int VISIBLE_ROWS = 3;

    private final Consumer<Path> onPickFile;
    private final List<Entry> entries = new ArrayList<>();
    private int scrollY;
    private int lastRowH = 18;

    public PlotExportListNode(String id, Consumer<Path> onPickFile) {
        super(id);
        this.onPickFile = onPickFile;
        // Fills the entries at construction so the first measure already sees the file list.
        refreshEntries();
        // Minimum height uses the unscaled 18 px row. Measuring uses the scaled row height.
        withConstraints(LayoutConstraints.builder().minSize(-1, VISIBLE_ROWS * 18).build());
    }

    /**
     * An empty directory gives one non-selectable placeholder row, so the list always holds at
     * least one entry. File names lose a trailing ".nbt", matched case-sensitively.
     */
    public void refreshEntries() {
        entries.clear();
        List<Path> files = ClientHooks.listExportNbtFiles();
        if (files.isEmpty()) {
            entries.add(new Entry(null, Component.translatable("build_dim.gui.custom.no_exports"), false));
        } else {
            for (Path p : files) {
                String name = p.getFileName().toString();
                String stem = name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name;
                entries.add(new Entry(p, Component.literal(stem), true));
            }
        }
        // The entry count changes the content height, so layout must run again.
        markLayoutDirty();
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        int row = rowHeight(ctx);
        int h = VISIBLE_ROWS * row;
        // Width falls back to the minimum width, then to scaled 200 px, when no maximum is given.
        int w = maxWidth > 0 ? maxWidth : (lc.minWidth() >= 0 ? lc.minWidth() : ctx.spacing(200));
        return Size.of(w, h);
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        // Row height is cached here because maxScrollY has no context. Scrolling uses it until the
        // next layout.
        lastRowH = rowHeight(ctx);
        applyLayout(available);
        // Pulls scrollY back in range when the list has shrunk since the last layout.
        scrollY = Math.min(scrollY, maxScrollY());
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        int row = rowHeight(ctx);
        int viewportH = VISIBLE_ROWS * row;
        RoundRects.fill(graphics, b.x(), b.y(), b.width(), b.height(),
            ctx.theme().radiusSmall(), 0x28000000);
        RoundRects.plate(graphics, b.x(), b.y(), b.width(), b.height(),
            ctx.theme().radiusSmall(), 0, ctx.theme().borderStrong());

        // Clips to the viewport of VISIBLE_ROWS rows, so partially scrolled rows are cut at both
        // edges.
        graphics.enableScissor(b.x(), b.y(), b.x() + b.width(), b.y() + viewportH);
        // Example with 18 px rows and scrollY 25: the first row is index 1, drawn 7 px above the
        // top. One extra row is drawn to cover the gap at the bottom.
        int first = scrollY / row;
        int yOff = -(scrollY % row);
        for (int vis = 0; vis < VISIBLE_ROWS + 1; vis++) {
            int idx = first + vis;
            if (idx < 0 || idx >= entries.size()) {
                continue;
            }
            int top = b.y() + yOff + vis * row;
            if (top + row <= b.y() || top >= b.y() + viewportH) {
                continue;
            }
            renderRow(graphics, ctx, entries.get(idx), b.x(), top, b.width(), row);
        }
        graphics.disableScissor();
    }

    private void renderRow(GuiGraphics graphics, GuiContext ctx, Entry entry, int x, int top, int width, int height) {
        boolean hover = new Bounds(x, top, width, height).contains(ctx.mouseX(), ctx.mouseY());
        int c = !entry.selectable ? 0x888888 : (hover ? 0xFFFFFF : 0xD0D4DC);
        ItemStack stack = Items.STRUCTURE_BLOCK.getDefaultInstance();
        int iy = top + (height - 16) / 2;
        graphics.renderItem(stack, x + 2, iy);
        String text = entry.label.getString();
        // Reserves 26 px: the 16 px icon at x+2 plus padding before the text at x+22. Wider text
        // is cut and ends with an ellipsis.
        int maxW = width - 26;
        if (ctx.font().width(text) > maxW) {
            text = ctx.font().plainSubstrByWidth(text, maxW - 3) + "\u2026";
        }
        graphics.drawString(ctx.font(), text, x + 22, top + (height - 8) / 2, c, false);
    }

    private int rowHeight(GuiContext ctx) {
        return ctx.spacing(18);
    }

    @Override
    public boolean hitTest(GuiContext ctx, int mouseX, int mouseY, List<HitTarget> out) {
        if (!isVisible() || !bounds().contains(mouseX, mouseY)) {
            return false;
        }
        out.add(new HitTarget(this, zIndex()));
        return true;
    }

    @Override
    protected boolean isInteractive() {
        return isVisible();
    }

    @Override
    public boolean onMouseClicked(GuiContext ctx, double mouseX, double mouseY, int button) {
        if (button != 0 || !bounds().contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        int row = rowHeight(ctx);
        // Clicks below the row viewport are consumed but do nothing.
        if ((int) mouseY - bounds().y() >= VISIBLE_ROWS * row) {
            return true;
        }
        // Row under the mouse in content coordinates. Example: scrollY 25, 10 px down, 18 px rows
        // gives index 1.
        int idx = (scrollY + (int) mouseY - bounds().y()) / row;
        if (idx < 0 || idx >= entries.size()) {
            return true;
        }
        Entry entry = entries.get(idx);
        // The placeholder row has no path and is never passed to the callback.
        if (entry.selectable && entry.path != null) {
            onPickFile.accept(entry.path);
        }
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
        // Positive delta scrolls up. One notch moves one row height, and the result is kept within
        // 0–maxScrollY.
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
        // Example: 5 entries of 18 px in a 3-row viewport give 90 − 54 = 36 px of scroll.
        int content = entries.size() * lastRowH;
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
        return new Bounds(b.x(), b.y(), b.width(), entries.size() * lastRowH);
    }

    private record Entry(Path path, Component label, boolean selectable) {
    }
}
