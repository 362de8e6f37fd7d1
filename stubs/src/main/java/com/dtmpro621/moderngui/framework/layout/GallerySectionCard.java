// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.layout.GallerySectionCard: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.layout;

import com.dtmpro621.moderngui.framework.core.GuiComponent;

import net.minecraft.network.chat.Component;

/** Factory of titled section cards. */
public final class GallerySectionCard {
    private GallerySectionCard() {
    }

    /** A titled card around {@code body}; the subtitle, when given, is joined to the title. */
    public static GuiComponent create(String id, Component title, Component subtitle, GuiComponent body) {
        Component shown = subtitle == null ? title : Component.literal(title.getString() + " - " + subtitle.getString());
        CardContainer card = new CardContainer(id, shown, body, true);
        card.withConstraints(body.constraints());
        return card;
    }
}
