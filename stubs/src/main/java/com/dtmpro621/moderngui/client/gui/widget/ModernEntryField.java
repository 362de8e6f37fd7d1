// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.ModernEntryField (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;
import com.dtmpro621.moderngui.core.TextInput;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** A text field backed by a vanilla EditBox; a click focuses it, the screen sends it typed characters. */
public final class ModernEntryField extends AbstractPlaceableWidget implements GuiInteraction {
    private final Component hint;
    private final TextInput input;

    public ModernEntryField(net.minecraft.client.gui.Font font, Component hint) {
        this.hint = hint;
        this.input = new TextInput(hint);
    }

    public EditBox editBox() {
        return input.editBox();
    }

    /** Typed text input (called by the old-generation ModernScreen when focused). */
    public TextInput input() {
        return input;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = contains(mouseX, mouseY);
        input.setFocused(inside);
        return inside;
    }

    @Override
    public void blur() {
        input.setFocused(false);
    }

    @Override
    public void collectInteractions(List<GuiInteraction> out) {
        out.add(this);
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        graphics.fill(bx, by, bx + bw, by + bh, ctx.theme().panel());
        String text = input.value();
        boolean empty = text.isEmpty() && !input.isFocused();
        graphics.drawString(ctx.font(), empty ? hint.getString() : text + (input.isFocused() ? "_" : ""), bx + 4,
                by + (bh - ctx.font().lineHeight) / 2, empty ? ctx.theme().textSecondary() : ctx.theme().textPrimary(),
                false);
    }
}
