// Stand-in for ModernGUI's com.dtmpro621.moderngui.widget.ButtonNode: only the members build_dim calls.
package com.dtmpro621.moderngui.widget;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Newest-generation button: the framework button whose click hands the node to its handler. */
public class ButtonNode extends com.dtmpro621.moderngui.framework.widget.ButtonNode {
    private final Consumer<ButtonNode> handler;

    public ButtonNode(Component label, Consumer<ButtonNode> handler, ButtonStyle style) {
        super("button", label, null, style.actionStyle());
        this.handler = handler;
    }

    @Override
    public void press() {
        if (handler != null) {
            handler.accept(this);
        }
    }
}
