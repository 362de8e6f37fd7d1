// Stand-in for ModernGUI's com.dtmpro621.moderngui.core.node.HeadingNode: only the members build_dim calls.
package com.dtmpro621.moderngui.core.node;

import net.minecraft.network.chat.Component;

/** A heading line (emphasised label). */
public class HeadingNode extends com.dtmpro621.moderngui.framework.widget.LabelNode {
    public HeadingNode(Component text) {
        super("heading", text, false, true);
    }
}
