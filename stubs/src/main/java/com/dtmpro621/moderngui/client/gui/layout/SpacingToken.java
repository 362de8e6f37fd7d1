// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.SpacingToken (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

/** Spacing steps in design pixels. */
public enum SpacingToken {
    XS(2),
    SM(4),
    MD(8),
    LG(12);

    private final int design;

    SpacingToken(int design) {
        this.design = design;
    }

    public int design() {
        return design;
    }
}
