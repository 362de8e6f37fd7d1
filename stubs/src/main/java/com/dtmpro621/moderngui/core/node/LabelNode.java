// Stand-in for ModernGUI's com.dtmpro621.moderngui.core.node.LabelNode: only the members build_dim calls.
package com.dtmpro621.moderngui.core.node;

import com.dtmpro621.moderngui.theme.TypographyRole;

import net.minecraft.network.chat.Component;

/** One line of text in a typography role (SECTION = emphasised). */
public class LabelNode extends com.dtmpro621.moderngui.framework.widget.LabelNode {
    public LabelNode(Component text, TypographyRole role) {
        super("label", text, false, role == TypographyRole.SECTION);
    }
}
