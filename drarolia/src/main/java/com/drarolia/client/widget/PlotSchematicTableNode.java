/*
 * Scrollable table of exported .nbt schematic files, with name, modified-date and load columns; a
 * left click on a file row passes its path to onLoadFile. Rows are built from
 * ClientHooks.listExportNbtFiles in the constructor and again on each refreshEntries call, and an
 * empty result leaves one non-loadable placeholder row. scrollY is a pixel offset shared by
 * render, onClick and onMouseScrolled. Four rows show at a time, and layout clamps scrollY to the
 * current content.
 */
package com.drarolia.client.widget;

import com.drarolia.client.ClientHooks;
import com.dtmpro621.moderngui.core.UiBounds;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.layout.PreferredHeightNode;
import com.dtmpro621.moderngui.theme.UiGlow;
import com.dtmpro621.moderngui.theme.UiScissor;
import com.dtmpro621.moderngui.theme.UiShapes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PlotSchematicTableNode implements UiNode, PreferredHeightNode {
    /**
     * Viewport height in rows; exactly this many rows of space sit below the header.
     */
    private static final int VISIBLE_ROWS = 4;
    /**
     * Formats dates in the system default time zone, with month names in the default locale.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault());

    private final Consumer<Path> onLoadFile;
    /**
     * Rebuilt in place by refreshEntries; row i covers pixels i*rowHeight to (i+1)*rowHeight of
     * the scrolled content.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Scroll offset in pixels, kept between 0 and maxScrollY by scrolling and by layout.
     */
    private int scrollY;
    /**
     * Row height saved at layout so maxScrollY can work without a UiContext; it is 18 until the
     * first layout.
     */
    private int lastRowH = 18;
    /**
     * Header height saved at layout; it is 16 until the first layout.
     */
    private int lastHeaderH = 16;
    private UiBounds bounds = UiBounds.EMPTY;

    public PlotSchematicTableNode(Consumer<Path> onLoadFile) {
        this.onLoadFile = onLoadFile;
        refreshEntries();
    }

    /**
     * Does not reset scrollY; the next layout pulls it back if the list got shorter.
     */
    public void refreshEntries() {
        rows.clear();
        List<Path> files = ClientHooks.listExportNbtFiles();
        if (files.isEmpty()) {
            rows.add(Row.empty(Component.translatable("build_dim.gui.custom.no_exports")));
            return;
        }
        for (Path path : files) {
            String name = path.getFileName().toString();
            // Strips only an exact lowercase .nbt suffix, so house.nbt shows as house.
            String stem = name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name;
            rows.add(Row.loadable(path, Component.literal(stem), formatModified(path)));
        }
    }

    private static String formatModified(Path path) {
        try {
            FileTime time = Files.getLastModifiedTime(path);
            return DATE_FMT.format(time.toInstant());
        } catch (IOException e) {
            // A file whose modified time can't be read still gets a row, with "-" as its date.
            return "-";
        }
    }

    @Override
    public UiBounds bounds() {
        return bounds;
    }

    @Override
    public List<UiNode> children() {
        return Collections.emptyList();
    }

    @Override
    public int preferredHeight(UiContext ctx, int width) {
        // Header plus four rows; with the minimum sizes that is 16 + 4 × 18 = 88 pixels.
        return headerHeight(ctx) + VISIBLE_ROWS * rowHeight(ctx);
    }

    @Override
    public void layout(UiContext ctx, int x, int y, int width, int height) {
        lastRowH = rowHeight(ctx);
        lastHeaderH = headerHeight(ctx);
        bounds = new UiBounds(x, y, width, Math.max(height, preferredHeight(ctx, width)));
        // Runs after lastRowH is cached, because maxScrollY reads it; taller rows or fewer rows
        // can lower the maximum.
        scrollY = Math.min(scrollY, maxScrollY());
    }

    @Override
    public void render(UiContext ctx, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int row = rowHeight(ctx);
        int header = headerHeight(ctx);
        int viewportH = VISIBLE_ROWS * row;

        UiShapes.fillRounded(
                graphics, bounds.x(), bounds.y(), bounds.width(), bounds.height(),
                UiGlow.withAlpha(ctx.theme().surface(), 0.16f),
                ctx.theme().cornerRadius()
        );
        UiShapes.fillBorderRounded(
                graphics, bounds.x(), bounds.y(), bounds.width(), bounds.height(),
                ctx.theme().border(),
                ctx.theme().cornerRadius(),
                1
        );
        renderHeader(graphics, ctx, bounds.x(), bounds.y(), bounds.width(), header);

        UiScissor.enableLogical(graphics, ctx, bounds.x(), bounds.y() + header, bounds.width(), viewportH);
        // Drawing starts at the first partly visible row. With rows of 18 and scrollY 27, first is
        // 1 and it starts 9 pixels above the viewport, where the clip hides that part.
        int first = scrollY / row;
        int yOff = -(scrollY % row);
        // One extra row fills the partial gap at the bottom when the scroll sits between row
        // boundaries; rows wholly outside the viewport are skipped.
        for (int vis = 0; vis < VISIBLE_ROWS + 1; vis++) {
            int idx = first + vis;
            if (idx < 0 || idx >= rows.size()) {
                continue;
            }
            int top = bounds.y() + header + yOff + vis * row;
            if (top + row <= bounds.y() + header || top >= bounds.y() + header + viewportH) {
                continue;
            }
            renderRow(graphics, ctx, rows.get(idx), bounds.x(), top, bounds.width(), row, mouseX, mouseY);
        }
        UiScissor.disable(graphics);
    }

    private void renderHeader(GuiGraphics graphics, UiContext ctx, int x, int top, int width, int height) {
        graphics.fill(x, top, x + width, top + height, UiGlow.withAlpha(ctx.theme().surfaceRaised(), 0.92f));
        // Column split: name gets 46% of the width, date 34% and action the rest. renderRow uses
        // the same split, so the headers line up with the rows.
        int nameW = (int) (width * 0.46f);
        int dateW = (int) (width * 0.34f);
        // Vertically centres 8-pixel-tall text in the band.
        int ty = top + (height - 8) / 2;
        int headerText = ctx.theme().textSecondary();
        graphics.drawString(ctx.font(), Component.translatable("build_dim.gui.table.name").getString(), x + 6, ty, headerText, false);
        graphics.drawString(ctx.font(), Component.translatable("build_dim.gui.table.date").getString(), x + nameW + 6, ty, headerText, false);
        graphics.drawString(ctx.font(), Component.translatable("build_dim.gui.table.action").getString(), x + nameW + dateW + 6, ty, headerText, false);
    }

    private void renderRow(
            GuiGraphics graphics,
            UiContext ctx,
            Row row,
            int x,
            int top,
            int width,
            int height,
            int mouseX,
            int mouseY
    ) {
        boolean hover = mouseX >= x && mouseX < x + width && mouseY >= top && mouseY < top + height;
        if (hover && row.loadable) {
            graphics.fill(x, top, x + width, top + height, UiGlow.withAlpha(ctx.theme().accent(), 0.14f));
        }
        int nameW = (int) (width * 0.46f);
        int dateW = (int) (width * 0.34f);
        // The placeholder row is drawn dimmed; file rows brighten under the pointer.
        int c = !row.loadable
                ? UiGlow.withAlpha(ctx.theme().textSecondary(), 0.80f)
                : (hover ? ctx.theme().textPrimary() : ctx.theme().textSecondary());
        int ty = top + (height - 8) / 2;
        // The name is clipped to its column minus 6 pixels of padding on each side.
        String name = truncate(ctx, row.name.getString(), nameW - 12);
        graphics.drawString(ctx.font(), name, x + 6, ty, c, false);
        if (row.loadable) {
            graphics.drawString(ctx.font(), row.date, x + nameW + 6, ty, ctx.theme().textSecondary(), false);
            int actionColor = hover ? ctx.theme().accentHover() : ctx.theme().accent();
            String action = Component.translatable("build_dim.gui.table.load").getString();
            graphics.drawString(ctx.font(), action, x + nameW + dateW + 6, ty, actionColor, false);
        }
    }

    private static String truncate(UiContext ctx, String text, int maxWidth) {
        if (ctx.font().width(text) <= maxWidth) {
            return text;
        }
        // Leaves 6 pixels of room under the limit before appending the ellipsis.
        return ctx.font().plainSubstrByWidth(text, Math.max(0, maxWidth - 6)) + "...";
    }

    /**
     * Rows are never shorter than 18 pixels, and the header never shorter than 16.
     */
    private int rowHeight(UiContext ctx) {
        return Math.max(18, ctx.layoutRowHeight());
    }

    private int headerHeight(UiContext ctx) {
        return Math.max(16, ctx.lineHeight());
    }

    @Override
    public boolean onClick(UiContext ctx, double mouseX, double mouseY, int button) {
        if (button != 0 || !bounds.contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        int header = headerHeight(ctx);
        int row = rowHeight(ctx);
        // Clicks on the header or below the four visible rows are consumed with no action.
        int localY = (int) mouseY - bounds.y() - header;
        if (localY < 0 || localY >= VISIBLE_ROWS * row) {
            return true;
        }
        // Converts the click to a content row through the scroll offset: scrollY 27, localY 10 and
        // a row height of 18 give (27 + 10) / 18 = 2.
        int idx = (scrollY + localY) / row;
        if (idx < 0 || idx >= rows.size()) {
            return true;
        }
        Row entry = rows.get(idx);
        // The placeholder row has no path and is not loadable, so clicking it does nothing.
        if (entry.loadable && entry.path != null) {
            onLoadFile.accept(entry.path);
        }
        return true;
    }

    @Override
    public boolean onMouseScrolled(UiContext ctx, double mouseX, double mouseY, double deltaX, double deltaY) {
        // Returns false when the whole list fits, letting the event reach other nodes.
        if (!bounds.contains((int) mouseX, (int) mouseY) || maxScrollY() <= 0) {
            return false;
        }
        int row = rowHeight(ctx);
        // One wheel unit moves one row, with positive deltaY scrolling up. The result is clamped,
        // so from scrollY 10 with rows of 18 it goes to 0.
        int next = scrollY - (int) Math.round(deltaY * row);
        scrollY = Math.max(0, Math.min(maxScrollY(), next));
        return true;
    }

    private int maxScrollY() {
        // Content height beyond the four-row viewport: six rows of 18 give 108 - 72 = 36.
        int content = rows.size() * lastRowH;
        int viewport = VISIBLE_ROWS * lastRowH;
        return Math.max(0, content - viewport);
    }

    /**
     * path is null only for the placeholder made by empty, which also has an empty date string.
     */
    private record Row(Path path, Component name, String date, boolean loadable) {
        static Row empty(Component name) {
            return new Row(null, name, "", false);
        }

        static Row loadable(Path path, Component name, String date) {
            return new Row(path, name, date, true);
        }
    }
}
