/*
 * Shows a scrolling list with one row per floor key, in the given order, each with a block icon
 * from PlotFloorPalette and the key with underscores turned into spaces. A row's index is its
 * position in the keys list. The constructor preselects the row at initialIndex and centres the
 * scroll on it. Clicking any row makes it the selection and passes that index to onPick. The
 * selected row is highlighted with a background and a left accent bar, and the list draws its own
 * translucent frame.
 */
package com.drarolia.client;

import com.drarolia.plot.PlotFloorPalette;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class FloorMaterialList extends ObjectSelectionList<FloorMaterialList.Entry> {
    /**
     * Receives the position, in the constructor's keys list, of each row that is clicked.
     */
    private final IntConsumer onPick;

    public FloorMaterialList(
            Minecraft minecraft,
            int width,
            int height,
            int y,
            int itemHeight,
            int initialIndex,
            List<String> keys,
            IntConsumer onPick) {
        super(minecraft, width, height, y, itemHeight);
        this.onPick = onPick;
        for (int i = 0; i < keys.size(); i++) {
            Entry entry = new Entry(keys.get(i), i);
            this.addEntry(entry);
            // If initialIndex is outside 0 to keys.size() - 1, for example -1, no row is selected.
            if (i == initialIndex) {
                this.setSelected(entry);
            }
        }
        // Scrolling happens only when a row was preselected, so with no selection the list stays
        // at the top.
        if (this.getSelected() != null) {
            this.centerScrollOn(this.getSelected());
        }
    }

    @Override
    public int getRowWidth() {
        // Rows leave 12 pixels of the list width free.
        return this.width - 12;
    }

    @Override
    protected void renderListBackground(GuiGraphics graphics) {
        int x0 = this.getX();
        int y0 = this.getY();
        int x1 = this.getRight();
        int y1 = this.getBottom();
        // A translucent fill, then a one-pixel border whose far edges use x1 - 1 and y1 - 1 to
        // stay inside the bounds.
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
        // A hidden list takes no clicks.
        return this.visible && super.mouseClicked(mouseX, mouseY, button);
    }

    public final class Entry extends ObjectSelectionList.Entry<Entry> {
        private final int index;
        private final Component label;
        private final ItemStack stack;

        Entry(String key, int index) {
            this.index = index;
            this.label = Component.literal(formatKey(key));
            // The icon is the item form of the block that PlotFloorPalette returns for this key.
            this.stack = new ItemStack(PlotFloorPalette.blockForKey(key).asItem());
        }

        private static String formatKey(String key) {
            // Only underscores change, with no capitalisation, so "a_b_c" becomes "a b c".
            return key.replace('_', ' ');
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
            // The selection is checked on every frame, so the highlight moves as soon as
            // setSelected is called.
            boolean selected = FloorMaterialList.this.getSelected() == this;
            if (selected) {
                graphics.fill(left, top, left + width, top + height, 0xFF2D3548);
                // A 4-pixel accent bar is drawn over the left edge of the highlight, before the
                // icon, so the icon is painted on top of it.
                graphics.fill(left, top, left + 4, top + height, 0xFFFFC14D);
            }
            // The selected colour takes precedence over the hover colour.
            int c = selected ? 0xFFFFF2D6 : (hovering ? 0xFFFFFF : 0xD0D4DC);
            int iy = top + (height - 16) / 2;
            graphics.renderItem(this.stack, left + 2, iy);
            graphics.drawString(Minecraft.getInstance().font, this.label, left + 22, top + (height - 8) / 2, c, false);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Unlike a placeholder row, every row here can be selected, and selection is set
            // before onPick runs.
            FloorMaterialList.this.setSelected(this);
            FloorMaterialList.this.onPick.accept(this.index);
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public Component getNarration() {
            return Component.translatable("narrator.select", this.label);
        }
    }
}
