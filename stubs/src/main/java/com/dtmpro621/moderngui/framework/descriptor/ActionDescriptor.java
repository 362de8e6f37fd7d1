// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.descriptor.ActionDescriptor: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.descriptor;

/** Holder of the action styles of framework buttons. */
public final class ActionDescriptor {
    private ActionDescriptor() {
    }

    /** How a button is coloured. */
    public enum ActionStyle {
        PRIMARY,
        SECONDARY,
        GHOST,
        DANGER
    }
}
