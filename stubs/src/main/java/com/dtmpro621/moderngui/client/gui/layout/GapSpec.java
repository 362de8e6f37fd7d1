// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.GapSpec (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

/** Gap between the cells of a box. */
public record GapSpec(SpacingToken token) {
    public static GapSpec spacing(SpacingToken token) {
        return new GapSpec(token);
    }

    public int resolve(LayoutContext ctx) {
        return ctx.spacing(token);
    }
}
