/*
 * Horizontal carousel for choosing a plot floor block: it shows the keys from PlotFloorPalette as
 * cards around a larger focused centre card, each with its block's item icon and a readable label.
 * The committed choice is selectedIndex, while animatedIndex eases toward it on each render and
 * drives card placement, focus and click hit-testing, so motion and clicks agree. Arrow buttons,
 * clicks on the carousel, the scroll wheel and horizontal drags all move the selection and report
 * each change to onPick; setSelectedIndex changes it without notifying. tick only advances the
 * counter for the focus glow pulse.
 */
package com.drarolia.client.widget;

import com.drarolia.plot.PlotFloorPalette;
import com.dtmpro621.moderngui.core.DirtyMask;
import com.dtmpro621.moderngui.core.UiBounds;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.layout.PreferredHeightNode;
import com.dtmpro621.moderngui.theme.UiGlow;
import com.dtmpro621.moderngui.theme.UiScissor;
import com.dtmpro621.moderngui.theme.UiShapes;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class PlotFloorListNode implements UiNode, PreferredHeightNode {
    /**
     * Card sizes in GUI pixels, for the focused card and for the side cards.
     */
    private static final int FOCUS_W = 212;
    private static final int FOCUS_H = 140;
    private static final int SIDE_W = 132;
    private static final int SIDE_H = 92;
    /**
     * CENTER_GAP is the distance from the centre to a card one index away, and each further index
     * adds SIDE_SPACING, so offsets 1 and 2 sit 184 and 314 pixels out. offsetFor and
     * indexOffsetFromPixels both use these values and must stay inverses of each other.
     */
    private static final int CENTER_GAP = 184;
    private static final int SIDE_SPACING = 130;

    /**
     * Palette keys in display order, fetched once in the constructor; card i shows keys.get(i).
     */
    private final List<String> keys;
    private final IntConsumer onPick;
    /**
     * Committed selection, always in [0, keys.size()-1], or 0 when there are no keys.
     */
    private int selectedIndex;
    /**
     * Fractional position the carousel is drawn at. It starts equal to the selection, so no slide
     * plays when the node first appears.
     */
    private float animatedIndex;
    private int animationTick;
    private UiBounds bounds = UiBounds.EMPTY;

    public PlotFloorListNode(int initialIndex, IntConsumer onPick) {
        this.keys = PlotFloorPalette.keysInUiOrder();
        this.onPick = onPick;
        this.selectedIndex = clampIndex(initialIndex);
        this.animatedIndex = selectedIndex;
    }

    /**
     * Changes the selection from outside without calling onPick, so syncing from a model does not
     * echo back as a pick; the carousel then slides to the new index.
     */
    public void setSelectedIndex(int index) {
        int next = clampIndex(index);
        if (next == selectedIndex) {
            return;
        }
        selectedIndex = next;
    }

    /**
     * Keeps an index inside the key list, e.g. -3 becomes 0 and 99 becomes the last index; with no
     * keys it returns 0.
     */
    private int clampIndex(int index) {
        if (keys.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, keys.size() - 1));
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
        // At least 184 pixels, or five layout rows when that is taller.
        return Math.max(184, ctx.layoutRowHeight() * 5);
    }

    @Override
    public void layout(UiContext ctx, int x, int y, int width, int height) {
        // Takes the preferred height when offered less, so the node can extend past the space its
        // parent gave it.
        bounds = new UiBounds(x, y, width, Math.max(height, preferredHeight(ctx, width)));
    }

    @Override
    public void render(UiContext ctx, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Each frame closes 18% of the remaining distance: going from 0 to 1 gives 0.18, then
        // about 0.33, then 0.45. A repaint is requested while the gap exceeds 0.001; after that
        // the value snaps exactly to the target.
        float target = selectedIndex;
        float delta = target - animatedIndex;
        animatedIndex += delta * 0.18f;
        if (Math.abs(delta) > 0.001f) {
            ctx.host().markDirty(DirtyMask.PAINT);
        } else {
            animatedIndex = target;
        }

        UiShapes.fillRounded(
                graphics,
                bounds.x(),
                bounds.y(),
                bounds.width(),
                bounds.height(),
                UiGlow.withAlpha(ctx.theme().surface(), 0.28f),
                ctx.theme().cornerRadius()
        );
        UiShapes.fillBorderRounded(
                graphics,
                bounds.x(),
                bounds.y(),
                bounds.width(),
                bounds.height(),
                ctx.theme().border(),
                ctx.theme().cornerRadius(),
                1
        );
        // Cards are drawn after the arrows, so a card sliding under an arrow covers it.
        drawArrows(ctx, graphics, mouseX, mouseY);

        // Clips the cards to the node's bounds, so cards sliding off either side are cut at the
        // border.
        UiScissor.enableLogical(graphics, ctx, bounds.x(), bounds.y(), bounds.width(), bounds.height());
        int centerX = bounds.x() + bounds.width() / 2;
        int centerY = bounds.y() + bounds.height() / 2;
        for (int idx = 0; idx < keys.size(); idx++) {
            // Only cards within 2.2 positions of the animated centre are drawn. A card counts as
            // focused while within 0.34, so during a slide the large card switches partway through
            // rather than at the end.
            float rel = idx - animatedIndex;
            if (Math.abs(rel) > 2.2f) {
                continue;
            }
            boolean focus = Math.abs(rel) < 0.34f;
            int cardW = focus ? FOCUS_W : SIDE_W;
            int cardH = focus ? FOCUS_H : SIDE_H;
            // x is the card's left edge: the centre plus the offset, minus half the width. For
            // example, rel 1 puts a side card's centre 184 pixels right of centre and its left
            // edge 118 pixels right.
            int x = centerX + Math.round(offsetFor(rel)) - cardW / 2;
            int y = centerY - cardH / 2;
            renderCard(graphics, ctx, idx, keys.get(idx), x, y, cardW, cardH, focus, rel, mouseX, mouseY, partialTick);
        }
        UiScissor.disable(graphics);
    }

    private void renderCard(
            GuiGraphics graphics,
            UiContext ctx,
            int index,
            String key,
            int x,
            int y,
            int w,
            int h,
            boolean focus,
            float rel,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // dim grows with distance from the centre and reaches 1 two positions out; at rel 1 it is
        // 0.5, which gives a fill alpha of 0.34 and a shadow of 0.14.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        float dim = Math.min(1f, Math.abs(rel) / 2f);
        int fill = focus
                ? UiGlow.withAlpha(ctx.theme().surfaceRaised(), 0.80f)
                : UiGlow.withAlpha(ctx.theme().surfaceRaised(), 0.45f - dim * 0.22f);
        float shadowStrength = focus ? 0.34f : (0.18f - dim * 0.08f);
        // Soft shadow strip near the card's bottom edge, never weaker than 0.06.
        UiGlow.drawGlowFill(graphics, x + 8, y + h - 16, w - 16, 12, 0xFF000000, Math.max(0.06f, shadowStrength));
        UiShapes.fillRounded(graphics, x, y, w, h, fill, Math.max(5, ctx.theme().cornerRadius()));
        int border = focus ? ctx.theme().accentHover() : UiGlow.withAlpha(ctx.theme().border(), 0.55f);
        UiShapes.fillBorderRounded(graphics, x, y, w, h, border, Math.max(5, ctx.theme().cornerRadius()), 1);
        if (focus) {
            // The pulse swings between 0.26 and 0.82; adding partialTick to the tick count keeps
            // it smooth between ticks.
            float pulse = 0.54f + 0.28f * (float) Math.sin((animationTick + partialTick) * 0.18f);
            UiGlow.drawGlowFill(graphics, x + 8, y + 12, w - 16, h - 24, ctx.theme().accent(), 0.30f);
            UiGlow.drawGlowBorder(graphics, x, y, w, h, ctx.theme().accent(), ctx.theme().cornerRadius(), 4, pulse);
        }
        ItemStack stack = new ItemStack(PlotFloorPalette.blockForKey(key).asItem());
        float iconScale = focus ? 3.8f : 2.2f;
        // Items render 16 pixels wide before scaling, so this centres the scaled icon: at 3.8 the
        // icon is about 61 pixels wide and starts 30 pixels left of the card's centre.
        int iconX = x + w / 2 - Math.round((16f * iconScale) / 2f);
        int iconY = focus ? (y + 16) : (y + 10);
        drawScaledItem(graphics, stack, iconX, iconY, iconScale);
        String label = prettyName(key);
        if (focus) {
            int tw = ctx.font().width(label);
            int lx = x + Math.max(8, (w - tw) / 2);
            drawScaledText(graphics, ctx, label, lx, y + h - 34, 1.22f, ctx.theme().textPrimary());
            // The "selected" caption appears only when the focused card is the committed
            // selection, which can differ while the carousel is still sliding.
            if (index == selectedIndex) {
                drawScaledText(graphics, ctx, Component.translatable("build_dim.gui.floor_selected").getString(), x + 10, y + h - 14, 1.03f, ctx.theme().accent());
            }
        } else if (hover) {
            int c = UiGlow.withAlpha(ctx.theme().textPrimary(), 0.85f);
            graphics.drawString(ctx.font(), label, x + 8, y + h - 14, c, false);
        }
    }

    @Override
    public boolean onClick(UiContext ctx, double mouseX, double mouseY, int button) {
        // Only left clicks inside the node are handled; every such click is then consumed, even
        // when it changes nothing.
        if (button != 0 || !bounds.contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        int mx = (int) mouseX;
        int my = (int) mouseY;
        int left = bounds.x() + 8;
        int right = bounds.x() + bounds.width() - 8;
        // These hit boxes repeat the geometry in drawArrows: 34 by 48 pixels, vertically centred,
        // 8 pixels in from each side. Keep the two in step.
        int arrowTop = bounds.y() + bounds.height() / 2 - 24;
        int arrowBottom = arrowTop + 48;
        if (my >= arrowTop && my < arrowBottom) {
            if (mx >= left && mx < left + 34) {
                shiftSelection(-1);
                return true;
            }
            if (mx >= right - 34 && mx < right) {
                shiftSelection(1);
                return true;
            }
        }
        // A click anywhere else picks the index nearest its x position at the current animated
        // offset, and calls onPick only if that index differs from the selection.
        int idx = nearestIndex(mx);
        if (idx >= 0 && idx < keys.size() && idx != selectedIndex) {
            selectedIndex = idx;
            onPick.accept(idx);
        }
        return true;
    }

    @Override
    public boolean onMouseScrolled(UiContext ctx, double mouseX, double mouseY, double deltaX, double deltaY) {
        if (!bounds.contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        // Uses whichever axis moved more. A positive delta steps one index left and a negative one
        // steps right, one step per event.
        double along = Math.abs(deltaX) > Math.abs(deltaY) ? deltaX : deltaY;
        shiftSelection(along > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean onMouseDragged(UiContext ctx, double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || !bounds.contains((int) mouseX, (int) mouseY)) {
            return false;
        }
        // Each drag event moving at least 14 pixels along x steps once, opposite to the drag
        // direction; smaller moves are consumed with no effect.
        if (Math.abs(dragX) >= 14.0) {
            shiftSelection(dragX > 0 ? -1 : 1);
        }
        return true;
    }

    @Override
    public void tick(UiContext ctx) {
        // Feeds only the focus glow pulse; card positions are animated per frame in render.
        animationTick++;
    }

    private void drawArrows(UiContext ctx, GuiGraphics graphics, int mouseX, int mouseY) {
        int y = bounds.y() + bounds.height() / 2 - 24;
        int leftX = bounds.x() + 8;
        // The right arrow starts 42 pixels in from the right edge: an 8-pixel margin plus its
        // 34-pixel width.
        int rightX = bounds.x() + bounds.width() - 42;
        boolean hoverLeft = mouseX >= leftX && mouseX < leftX + 34 && mouseY >= y && mouseY < y + 48;
        boolean hoverRight = mouseX >= rightX && mouseX < rightX + 34 && mouseY >= y && mouseY < y + 48;
        int leftBg = hoverLeft ? UiGlow.withAlpha(ctx.theme().accent(), 0.30f) : UiGlow.withAlpha(ctx.theme().surfaceRaised(), 0.78f);
        int rightBg = hoverRight ? UiGlow.withAlpha(ctx.theme().accent(), 0.30f) : UiGlow.withAlpha(ctx.theme().surfaceRaised(), 0.78f);
        UiShapes.fillRounded(graphics, leftX, y, 34, 48, leftBg, ctx.theme().cornerRadius());
        UiShapes.fillRounded(graphics, rightX, y, 34, 48, rightBg, ctx.theme().cornerRadius());
        graphics.drawString(ctx.font(), "<", leftX + 12, y + 19, ctx.theme().textPrimary(), false);
        graphics.drawString(ctx.font(), ">", rightX + 12, y + 19, ctx.theme().textPrimary(), false);
    }

    /**
     * Maps a screen x back to an index by inverting offsetFor around the animated centre. With
     * animatedIndex 3, a click 184 pixels right gives 4 and one 314 pixels right gives 5; the
     * result is clamped.
     */
    private int nearestIndex(int mouseX) {
        int centerX = bounds.x() + bounds.width() / 2;
        float offset = mouseX - centerX;
        float idxOffset = indexOffsetFromPixels(offset);
        float nearest = idxOffset + animatedIndex;
        return clampIndex(Math.round(nearest));
    }

    /**
     * Moves the selection by delta, clamped to the list; at either end nothing changes and onPick
     * is not called.
     */
    private void shiftSelection(int delta) {
        int next = clampIndex(selectedIndex + delta);
        if (next == selectedIndex) {
            return;
        }
        selectedIndex = next;
        onPick.accept(next);
    }

    /**
     * Turns a key such as dark_oak_planks into Dark Oak Planks; empty pieces from doubled, leading
     * or trailing underscores are skipped.
     */
    private static String prettyName(String key) {
        String[] words = key.split("_");
        StringBuilder out = new StringBuilder(key.length());
        for (String raw : words) {
            if (raw.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            String word = raw.toLowerCase(Locale.ROOT);
            out.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                out.append(word, 1, word.length());
            }
        }
        return out.toString();
    }

    /**
     * Scales around the given top-left corner by drawing the 16-pixel item at the origin of a
     * translated and scaled pose; popPose restores the pose for later drawing.
     */
    private static void drawScaledItem(GuiGraphics graphics, ItemStack stack, int x, int y, float scale) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0f);
        pose.scale(scale, scale, 1f);
        graphics.renderItem(stack, 0, 0);
        pose.popPose();
    }

    /**
     * Piecewise linear: positions up to 1 away are scaled by CENTER_GAP, and each step beyond that
     * adds SIDE_SPACING, so rel -1.5 gives -(184 + 65) = -249.
     */
    private static float offsetFor(float rel) {
        float abs = Math.abs(rel);
        float sign = Math.signum(rel);
        if (abs <= 1f) {
            return sign * (abs * CENTER_GAP);
        }
        return sign * (CENTER_GAP + (abs - 1f) * SIDE_SPACING);
    }

    /**
     * Inverse of offsetFor: 249 pixels gives 1 + 65/130 = 1.5.
     */
    private static float indexOffsetFromPixels(float pixels) {
        float sign = Math.signum(pixels);
        float abs = Math.abs(pixels);
        if (abs <= CENTER_GAP) {
            return sign * (abs / CENTER_GAP);
        }
        return sign * (1f + (abs - CENTER_GAP) / SIDE_SPACING);
    }

    /**
     * Draws text scaled from its top-left corner at (x, y); the focused card uses it for its
     * larger label and caption.
     */
    private static void drawScaledText(GuiGraphics graphics, UiContext ctx, String text, int x, int y, float scale, int color) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0f);
        pose.scale(scale, scale, 1f);
        graphics.drawString(ctx.font(), text, 0, 0, color, false);
        pose.popPose();
    }
}
