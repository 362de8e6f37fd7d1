/*
 * Builds a scrolling list of exported structure files, read once from
 * ClientHooks.listExportNbtFiles when the list is constructed, with a single unselectable
 * placeholder row when there are none. Each real row shows the file name without its ".nbt"
 * suffix. Clicking a real row marks it selected and hands its Path to the onPickFile callback. The
 * list paints its own translucent background and border, draws no separators, and ignores clicks
 * while it is hidden.
 */
package com.drarolia.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** One row per exported {@code .nbt} file, or a single placeholder row when there are none. */
public class ExportFloorList extends ObjectSelectionList<ExportFloorList.Entry> {
    /**
     * Receives the Path of each real row that is clicked, and is never called for the placeholder
     * row.
     */
    private final Consumer<Path> onPickFile;

    public ExportFloorList(Minecraft minecraft, int width, int height, int y, int itemHeight, Consumer<Path> onPickFile) {
        super(minecraft, width, height, y, itemHeight);
        this.onPickFile = onPickFile;
        // Files are listed only here, so exports made later appear only in a newly built list.
        List<Path> files = ClientHooks.listExportNbtFiles();
        List<Entry> entries = new ArrayList<>();
        if (files.isEmpty()) {
            entries.add(new Entry(null, Component.translatable("build_dim.gui.custom.no_exports"), false));
        } else {
            for (Path p : files) {
                String name = p.getFileName().toString();
                // For example, "floor.nbt" shows as "floor". The check is case-sensitive, so a
                // name without the exact lowercase suffix is shown whole.
                String stem = name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name;
                entries.add(new Entry(p, Component.literal(stem), true));
            }
        }
        for (Entry e : entries) {
            this.addEntry(e);
        }
    }

    @Override
    public int getRowWidth() {
        // Rows are 12 pixels narrower than the list, for example 188 pixels in a 200-pixel list.
        return this.width - 12;
    }

    @Override
    protected void renderListBackground(GuiGraphics graphics) {
        int x0 = this.getX();
        int y0 = this.getY();
        int x1 = this.getRight();
        int y1 = this.getBottom();
        // A translucent fill is drawn, then a one-pixel border. The x1 - 1 and y1 - 1 keep the
        // border on the last column and row inside the bounds.
        graphics.fill(x0, y0, x1, y1, 0x28000000);
        graphics.hLine(x0, x1 - 1, y0, 0xFF6B7585);
        graphics.hLine(x0, x1 - 1, y1 - 1, 0xFF6B7585);
        graphics.vLine(x0, y0, y1, 0xFF6B7585);
        graphics.vLine(x1 - 1, y0, y1, 0xFF6B7585);
    }

    @Override
    protected void renderListSeparators(GuiGraphics graphics) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Without the visible check, a hidden list would still take clicks at its position.
        return this.visible && super.mouseClicked(mouseX, mouseY, button);
    }

    public final class Entry extends ObjectSelectionList.Entry<Entry> {
        private final Path path;
        private final Component label;
        private final boolean selectable;
        /**
         * Every row, the placeholder included, shows the same structure block icon.
         */
        private final ItemStack stack;

        Entry(Path path, Component label, boolean selectable) {
            this.path = path;
            this.label = label;
            this.selectable = selectable;
            this.stack = Items.STRUCTURE_BLOCK.getDefaultInstance();
        }

        @Override
        public void render(
                GuiGraphics graphics,
                int index,
                int top,
                int left,
                int width,
                int height,
                int mouseX,
                int mouseY,
                boolean hovering,
                float partialTick) {
            // The placeholder is drawn grey, and a real row turns white while hovered.
            int c = !this.selectable ? 0x888888 : (hovering ? 0xFFFFFF : 0xD0D4DC);
            int iy = top + (height - 16) / 2;
            graphics.renderItem(this.stack, left + 2, iy);
            String text = this.label.getString();
            // Long names are cut to maxW - 3 pixels and given an ellipsis. With a row width of
            // 188, text wider than 162 pixels is cut to 159.
            int maxW = width - 26;
            if (Minecraft.getInstance().font.width(text) > maxW) {
                text = Minecraft.getInstance().font.plainSubstrByWidth(text, maxW - 3) + "…";
            }
            graphics.drawString(Minecraft.getInstance().font, text, left + 22, top + (height - 8) / 2, c, false);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The placeholder has a null path and is not selectable, so it neither becomes
            // selected nor triggers the callback, but the click is still passed to the parent.
            if (!this.selectable || this.path == null) {
                return super.mouseClicked(mouseX, mouseY, button);
            }
            // Selection happens before the callback, so the callback already sees this row
            // returned by getSelected.
            ExportFloorList.this.setSelected(this);
            ExportFloorList.this.onPickFile.accept(this.path);
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public Component getNarration() {
            return Component.translatable("narrator.select", this.label);
        }
    }
}
