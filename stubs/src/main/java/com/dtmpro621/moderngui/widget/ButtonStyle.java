// Stand-in for ModernGUI's com.dtmpro621.moderngui.widget.ButtonStyle: only the members build_dim calls.
package com.dtmpro621.moderngui.widget;

import com.dtmpro621.moderngui.framework.descriptor.ActionDescriptor;

/** How a newest-generation button is coloured. */
public enum ButtonStyle {
    PRIMARY(ActionDescriptor.ActionStyle.PRIMARY),
    SECONDARY(ActionDescriptor.ActionStyle.SECONDARY),
    GHOST(ActionDescriptor.ActionStyle.GHOST),
    DESTRUCTIVE(ActionDescriptor.ActionStyle.DANGER);

    private final ActionDescriptor.ActionStyle actionStyle;

    ButtonStyle(ActionDescriptor.ActionStyle actionStyle) {
        this.actionStyle = actionStyle;
    }

    /** The framework style drawn for it. */
    public ActionDescriptor.ActionStyle actionStyle() {
        return actionStyle;
    }
}
