/*
 * Lists the exported .nbt files returned by ClientHooks.listExportNbtFiles in a four-row
 * scrollable table under a fixed header with name, date and action columns, and passes a clicked
 * row's path to the load callback. Rows are built in the constructor and rebuilt only when
 * refreshEntries is called; when no files come back a single greyed placeholder row is added, so
 * after each refresh the list holds at least one row. Layout caches the scaled row and header
 * heights for maxScrollY, viewportBounds and contentBounds, while rendering and click handling
 * recompute them from the context. The pixel scroll offset applies to the rows only; the header
 * stays fixed above the clipped row area.
 */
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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PlotSchematicTableNode extends GuiComponent implements Scrollable {

    private static final int VISIBLE_ROWS = 4;
    /**
     * Formats as abbreviated month, day and four-digit year, using the system default time zone.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault());

    /**
     * A placeholder row has a null path and loadable false; drawing and clicking both branch on
     * loadable.
     */
    private record Row(
            Path path,
            Component name,
            String date,
            boolean loadable
    ) {
        static Row empty(Component name) {
            return new Row(null, name, "", false);
        }

        static Row loadable(Path path, Component name, String date) {
            return new Row(path, name, date, true);
        }
    }

    private final Consumer<Path> onLoadFile;
    private final List<Row> rows = new ArrayList<>();
    private int scrollY;
    private int lastRowH = 18;
    /**
     * Seeded with the unscaled header height so viewportBounds and contentBounds are usable before
     * the first layout.
     */
    private int lastHeaderH = 16;

    public PlotSchematicTableNode(String id, Consumer<Path> onLoadFile) {
        super(id);
        this.onLoadFile = onLoadFile;
        refreshEntries();
        // A negative minimum width counts as unset in measureSelf.
        withConstraints(LayoutConstraints.builder().minSize(-1, 70).build());
    }

    public void refreshEntries() {
        // The whole list is rebuilt from the current directory listing, so earlier rows are
        // dropped.
        rows.clear();
        List<Path> files = ClientHooks.listExportNbtFiles();
        if (files.isEmpty()) {
            rows.add(Row.empty(Component.translatable("build_dim.gui.custom.no_exports")));
        } else {
            for (Path path : files) {
                String name = path.getFileName().toString();
                // Strips a trailing ".nbt", so "house.nbt" shows as "house"; the match is
                // case-sensitive and other names are kept whole.
                String stem = name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name;
                rows.add(Row.loadable(path, Component.literal(stem), formatModified(path)));
            }
        }
        // scrollY is not clamped here; the layout pass this triggers pulls it back into range if
        // the new list is shorter.
        markLayoutDirty();
    }

    /**
     * Any IOException while reading the modification time shows "-" instead of failing the
     * refresh.
     */
    private static String formatModified(Path path) {
        try {
            FileTime time = Files.getLastModifiedTime(path);
            return DATE_FMT.format(time.toInstant());
        } catch (IOException e) {
            return "-";
        }
    }

    @Override
    protected Size measureSelf(GuiContext ctx, LayoutConstraints lc, int maxWidth, int maxHeight) {
        int row = rowHeight(ctx);
        int header = headerHeight(ctx);
        // Height is the header plus four rows, e.g. 16 + 4 × 18 = 88 unscaled.
        int h = header + VISIBLE_ROWS * row;
        int w = maxWidth > 0 ? maxWidth : (lc.minWidth() >= 0 ? lc.minWidth() : ctx.spacing(200));
        return Size.of(w, h);
    }

    @Override
    public void layout(GuiContext ctx, Bounds available) {
        lastRowH = rowHeight(ctx);
        lastHeaderH = headerHeight(ctx);
        applyLayout(available);
        // Keeps the offset valid after the row count or scaled row height drops.
        scrollY = Math.min(scrollY, maxScrollY());
    }

    @Override
    protected void renderSelf(GuiGraphics graphics, GuiContext ctx) {
        Bounds b = bounds();
        int row = rowHeight(ctx);
        int header = headerHeight(ctx);
        int viewportH = VISIBLE_ROWS * row;

        RoundRects.fill(graphics, b.x(), b.y(), b.width(), b.height(), ctx.theme().radiusSmall(), 0x28000000);
        RoundRects.plate(graphics, b.x(), b.y(), b.width(), b.height(), ctx.theme().radiusSmall(), 0,
                ctx.theme().borderStrong());

        renderHeader(graphics, ctx, b.x(), b.y(), b.width(), header);

        // The clip starts below the header so scrolled rows never draw over it.
        graphics.enableScissor(b.x(), b.y() + header, b.x() + b.width(), b.y() + header + viewportH);
        // Example with an 18 px row and scrollY 10: first is 0 and yOff is -10, so row 0 shows
        // only its bottom 8 px.
        int first = scrollY / row;
        int yOff = -(scrollY % row);
        // One extra row covers a partially scrolled-in row at the bottom
        for (int vis = 0; vis < VISIBLE_ROWS + 1; vis++) {
            int idx = first + vis;
            if (idx < 0 || idx >= rows.size()) {
                continue;
            }
            // Rows are placed relative to the bottom edge of the header, not the component top.
            int top = b.y() + header + yOff + vis * row;
            if (top + row <= b.y() + header || top >= b.y() + header + viewportH) {
                continue;
            }
            renderRow(graphics, ctx, rows.get(idx), b.x(), top, b.width(), row);
        }
        graphics.disableScissor();
    }

    private void renderHeader(GuiGraphics graphics, GuiContext ctx, int x, int top, int width, int height) {
        graphics.fill(x, top, x + width, top + height, 0xFF232830);
        // Columns split 46% name, 34% date and the rest action; at width 200 the name column is
        // 92, date 68, and action text starts at x + 166.
        int nameW = (int) (width * 0.46f);
        int dateW = (int) (width * 0.34f);
        int ty = top + (height - 8) / 2;
        graphics.drawString(ctx.font(), Component.translatable("build_dim.gui.table.name").getString(),
                x + 6, ty, 0x9AA3B2, false);
        graphics.drawString(ctx.font(), Component.translatable("build_dim.gui.table.date").getString(),
                x + nameW + 6, ty, 0x9AA3B2, false);
        graphics.drawString(ctx.font(), Component.translatable("build_dim.gui.table.action").getString(),
                x + nameW + dateW + 6, ty, 0x9AA3B2, false);
    }

    private void renderRow(GuiGraphics graphics, GuiContext ctx, Row row, int x, int top, int width, int height) {
        boolean hover = new Bounds(x, top, width, height).contains(ctx.mouseX(), ctx.mouseY());
        // Only loadable rows get a hover highlight; the placeholder stays flat.
        if (hover && row.loadable) {
            graphics.fill(x, top, x + width, top + height, 0xFF2A3140);
        }
        int nameW = (int) (width * 0.46f);
        int dateW = (int) (width * 0.34f);
        // Loadable rows brighten on hover, and the placeholder is drawn grey.
        int c = row.loadable ? (hover ? 0xFFFFFF : 0xD0D4DC) : 0x888888;
        int ty = top + (height - 8) / 2;
        // The name is clipped to its column minus 12 px so it cannot run into the date column.
        String name = truncate(ctx, row.name.getString(), nameW - 12);
        graphics.drawString(ctx.font(), name, x + 6, ty, c, false);
        // The placeholder shows only its message, with no date or load action.
        if (row.loadable) {
            graphics.drawString(ctx.font(), row.date, x + nameW + 6, ty, 0xA8B0BC, false);
            int actionColor = hover ? 0xFFFFC14D : 0xFF8EB4FF;
            String action = Component.translatable("build_dim.gui.table.load").getString();
            graphics.drawString(ctx.font(), action, x + nameW + dateW + 6, ty, actionColor, false);
        }
    }

    /**
     * Text that fits is returned unchanged; otherwise it is cut to 6 px less than the limit to
     * leave room for the appended "...", with the cut width never below 0.
     */
    private static String truncate(GuiContext ctx, String text, int maxWidth) {
        if (ctx.font().width(text) <= maxWidth) {
            return text;
        }
        return ctx.font().plainSubstrByWidth(text, Math.max(0, maxWidth - 6)) + "...";
    }

    private int rowHeight(GuiContext ctx) {
        return ctx.spacing(18);
    }

    private int headerHeight(GuiContext ctx) {
        return ctx.spacing(16);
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
        if (!bounds().contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        int header = headerHeight(ctx);
        int row = rowHeight(ctx);
        // Y measured from the top of the row area, so a negative value means the click fell on the
        // header.
        int localY = ((int) mouseY - bounds().y()) - header;
        // Clicks on the header or below the four rows are consumed but do nothing.
        if (localY < 0 || localY >= VISIBLE_ROWS * row) {
            return true;
        }
        // Example: scrollY 10, localY 30 and an 18 px row give (10 + 30) / 18 = 2.
        int idx = (scrollY + localY) / row;
        if (idx < 0 || idx >= rows.size()) {
            return true;
        }
        Row entry = rows.get(idx);
        // Clicks on the placeholder row do nothing.
        if (entry.loadable && entry.path != null) {
            onLoadFile.accept(entry.path);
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
        // Positive delta scrolls toward the top, one row per unit of delta.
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
        // Example: 6 rows at 18 px give 108 - 72 = 36; with four rows or fewer, including the lone
        // placeholder, it is 0 and scrolling is off.
        int content = rows.size() * lastRowH;
        int viewport = VISIBLE_ROWS * lastRowH;
        return Math.max(0, content - viewport);
    }

    @Override
    public Bounds viewportBounds() {
        Bounds b = bounds();
        // The scrolling viewport is the row area only, starting below the header.
        return new Bounds(b.x(), b.y() + lastHeaderH, b.width(), VISIBLE_ROWS * lastRowH);
    }

    @Override
    public Bounds contentBounds() {
        Bounds b = bounds();
        // Content height includes the header as well as every row.
        return new Bounds(b.x(), b.y(), b.width(), lastHeaderH + rows.size() * lastRowH);
    }
}
