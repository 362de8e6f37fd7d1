// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: only the members build_dim calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: typed characters go in at the cursor while it is focused; Backspace/Delete, Left/Right
 * and Home/End edit and move. The value never exceeds the maximum length.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (text == null) {
            return;
        }
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.value.length();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
        }
    }

    public void setCursorPosition(int pos) {
        this.cursor = Math.max(0, Math.min(value.length(), pos));
    }

    /**
     * The select flag is ignored because this stub keeps no selection; in the game, true extends a
     * highlighted range to the end.
     */
    public void moveCursorToEnd(boolean select) {
        this.cursor = value.length();
    }

    public void moveCursorToStart(boolean select) {
        this.cursor = 0;
    }

    /** Inserts text at the cursor, cut to the room left. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChar(c)) {
                clean.append(c);
            }
        }
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
    }

    /** Deletes {@code count} characters after the cursor (negative: before it). */
    public void deleteChars(int count) {
        if (value.isEmpty() || count == 0) {
            return;
        }
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
    }

    public boolean canConsumeInput() {
        return this.visible && isFocused();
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
        // Modifiers are ignored, so Shift and Ctrl combinations such as selecting, word jumps or
        // clipboard keys do nothing here, unlike the game.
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
        // Measures from the first character of the value; the game measures from its scrolled
        // display position, so results differ once long text scrolls.
        int rel = (int) mouseX - getX() - 4;
        setCursorPosition(font.plainSubstrByWidth(value, Math.max(0, rel)).length());
    }

    /** Draws the value inside the border. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!value.isEmpty()) {
            int ty = getY() + (this.height - 8) / 2;
            graphics.drawString(font, font.plainSubstrByWidth(value, getWidth() - 8), getX() + 4, ty, 0xE0E0E0);
        }
    }

    private static boolean isAllowedChar(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }
}
