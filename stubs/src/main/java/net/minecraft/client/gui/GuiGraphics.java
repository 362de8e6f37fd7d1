// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: only the members build_dim calls.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Draws nothing: it records the text that would be drawn, in drawing order, so hosts and tests can read a frame.
 * Fills, lines, items and scissors are accepted and ignored (the scissor stack is only kept balanced).
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** One piece of drawn text and where its left/top edge landed on screen (after the pose transform). */
    public record DrawnText(String text, int x, int y, int width) {
    }

    public GuiGraphics() {
    }

    /** Stand-in only: the text drawn so far, in order. */
    public List<String> drawnText() {
        List<String> out = new ArrayList<>(drawn.size());
        for (DrawnText d : drawn) {
            out.add(d.text());
        }
        return out;
    }

    /** Stand-in only: the text drawn so far with screen positions, in order. */
    public List<DrawnText> drawnTextAt() {
        return Collections.unmodifiableList(drawn);
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
    }

    public void hLine(int x0, int x1, int y, int color) {
    }

    public void vLine(int x, int y0, int y1, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissors.push(new int[] {x0, y0, x1, y1});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        record(font, text, x, y);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plainText(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /** Tooltips are drawn text too: each line is recorded, placed right of the mouse as the game does. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        // The tooltip always goes right of and above the mouse here, while the game moves it left
        // or down to keep it on screen.
        int y = mouseY - 12;
        for (Component line : lines) {
            drawString(font, line, mouseX + 12, y, 0xFFFFFF);
            y += 10;
        }
    }

    private void record(Font font, String text, int x, int y) {
        int sx = pose.transformX(x);
        int sy = pose.transformY(y);
        int w = Math.round(font.width(text) * pose.scaleX());
        drawn.add(new DrawnText(text, sx, sy, w));
    }
}
