// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.widget.ModernCheckbox (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.widget;

import com.dtmpro621.moderngui.client.gui.input.GuiInteraction;
import com.dtmpro621.moderngui.client.gui.layout.LayoutContext;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A labelled check box; a left click flips it and tells the callback. */
public final class ModernCheckbox extends AbstractPlaceableWidget implements GuiInteraction {
    private final Component label;
    private final Consumer<Boolean> onChange;
    private boolean checked;

    public ModernCheckbox(Component label, boolean checked, Consumer<Boolean> onChange) {
        this.label = label;
        this.checked = checked;
        this.onChange = onChange;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !contains(mouseX, mouseY)) {
            return false;
        }
        checked = !checked;
        onChange.accept(checked);
        return true;
    }

    @Override
    public void collectInteractions(List<GuiInteraction> out) {
        out.add(this);
    }

    @Override
    public void render(GuiGraphics graphics, LayoutContext ctx, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(ctx.font(), (checked ? "[x] " : "[ ] ") + label.getString(), bx,
                by + (bh - ctx.font().lineHeight) / 2, ctx.theme().textPrimary(), false);
    }
}
