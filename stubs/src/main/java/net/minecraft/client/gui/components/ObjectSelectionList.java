// Stand-in for Minecraft's net.minecraft.client.gui.components.ObjectSelectionList (+ AbstractSelectionList bits).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A vertical list of equal-height rows with one selected entry, scrolled by whole pixels. Rows are
 * {@link #getRowWidth()} wide and centred in the widget; a row's drawn height is {@code itemHeight - 4}.
 *
 * @param <E> the entry type
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return Collections.unmodifiableList(entries);
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        entry.list = this;
        return entries.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        this.selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + this.width / 2 - getRowWidth() / 2 + 2;
    }

    protected int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    public void setScrollAmount(double amount) {
        this.scrollAmount = Math.max(0, Math.min(getMaxScroll(), amount));
    }

    public int getMaxScroll() {
        return Math.max(0, entries.size() * itemHeight - (this.height - 4));
    }

    /** Scrolls so that the entry sits in the middle of the list. */
    protected void centerScrollOn(E entry) {
        setScrollAmount(entries.indexOf(entry) * itemHeight + itemHeight / 2.0 - this.height / 2.0);
    }

    /** The entry whose row is under the point, or null. */
    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int center = getX() + this.width / 2;
        int offset = (int) Math.floor(mouseY - getY()) + (int) scrollAmount - 4;
        int index = offset / itemHeight;
        if (mouseX >= center - half && mouseX <= center + half && offset >= 0 && index < entries.size()) {
            return entries.get(index);
        }
        return null;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        renderListBackground(graphics);
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        // Unlike the game, no outline is drawn around the selected entry and no scrollbar is
        // drawn.
        for (int i = 0; i < entries.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight >= getY() && top <= getBottom()) {
                E e = entries.get(i);
                e.render(graphics, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, e == hovered, partialTick);
            }
        }
        graphics.disableScissor();
        renderListSeparators(graphics);
    }

    /**
     * Both hooks are empty in this stub, while the game draws the list background and the top and
     * bottom separators.
     */
    protected void renderListBackground(GuiGraphics graphics) {
    }

    protected void renderListSeparators(GuiGraphics graphics) {
    }

    /** A click on a row goes to that entry; a click elsewhere in the list is not used. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button) || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // The clicked entry is not focused and the scrollbar cannot be dragged here, unlike the
        // game, which focuses an entry that takes the click.
        E entry = getEntryAtPosition(mouseX, mouseY);
        return entry != null && entry.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    /**
     * A row of the list.
     *
     * @param <E> the entry type
     */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        ObjectSelectionList<E> list;

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract Component getNarration();

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && list.getEntryAtPosition(mouseX, mouseY) == this;
        }

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean isFocused() {
            return list != null && list.getSelected() == this;
        }
    }
}
