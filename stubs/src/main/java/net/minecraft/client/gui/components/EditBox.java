// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: only the members build_dim calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: typed characters go in at the cursor while it is focused and editable; Backspace/Delete,
 * Left/Right and Home/End edit and move. The value never exceeds the maximum length and must pass the filter.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    public void setCursorPosition(int pos) {
        this.cursor = Math.max(0, Math.min(value.length(), pos));
    }

    public void moveCursorToEnd(boolean select) {
        this.cursor = value.length();
    }

    public void moveCursorToStart(boolean select) {
        this.cursor = 0;
    }

    /** Inserts text at the cursor, cut to the room left; nothing changes if the filter refuses the result. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChar(c)) {
                clean.append(c);
            }
        }
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursor += add.length();
        changed();
    }

    /** Deletes {@code count} characters after the cursor (negative: before it). */
    public void deleteChars(int count) {
        if (value.isEmpty() || count == 0) {
            return;
        }
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursor = from;
        changed();
    }

    public boolean canConsumeInput() {
        return this.visible && isFocused() && this.editable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowedChar(codePoint)) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_RIGHT -> setCursorPosition(cursor + 1);
            case GLFW.GLFW_KEY_LEFT -> setCursorPosition(cursor - 1);
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(false);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(false);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int rel = (int) mouseX - getX() - (bordered ? 4 : 0);
        setCursorPosition(font.plainSubstrByWidth(value, Math.max(0, rel)).length());
    }

    /** Draws the value, or the hint while the box is empty and not focused. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int tx = bordered ? getX() + 4 : getX();
        int ty = bordered ? getY() + (this.height - 8) / 2 : getY();
        if (!value.isEmpty()) {
            int inner = bordered ? getWidth() - 8 : getWidth();
            graphics.drawString(font, font.plainSubstrByWidth(value, inner), tx, ty, editable ? 0xE0E0E0 : 0x707070);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, tx, ty, 0x808080);
        }
    }

    private static boolean isAllowedChar(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
