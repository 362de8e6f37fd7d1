// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.InsetsSpec (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

/** Padding on all four sides of a box (token null = none). */
public record InsetsSpec(SpacingToken token) {
    public static InsetsSpec none() {
        return new InsetsSpec(null);
    }

    public static InsetsSpec uniform(SpacingToken token) {
        return new InsetsSpec(token);
    }

    public int resolve(LayoutContext ctx) {
        return token == null ? 0 : ctx.spacing(token);
    }
}
