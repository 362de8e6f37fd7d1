// Stand-in for ModernGUI's com.dtmpro621.moderngui.client.gui.layout.LayoutDim (old generation): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.layout;

/** A cell size: a spacing step, scaled design pixels or fixed GUI pixels. */
public final class LayoutDim {
    private final SpacingToken token;
    private final int design;
    private final boolean fixed;

    private LayoutDim(SpacingToken token, int design, boolean fixed) {
        this.token = token;
        this.design = design;
        this.fixed = fixed;
    }

    public static LayoutDim spacing(SpacingToken token) {
        return new LayoutDim(token, 0, false);
    }

    public static LayoutDim scaledDesign(int design) {
        return new LayoutDim(null, design, false);
    }

    public static LayoutDim fixedPixels(int pixels) {
        return new LayoutDim(null, pixels, true);
    }

    public int resolve(LayoutContext ctx) {
        if (token != null) {
            return ctx.spacing(token);
        }
        return fixed ? design : ctx.scaled(design);
    }

    /** Sizes along one axis: each cell gets its dim, flex cells (weight > 0) also share the spare room. */
    static int[] distribute(int total, int gap, int[] dims, double[] weights) {
        int n = dims.length;
        int used = gap * Math.max(0, n - 1);
        double weightSum = 0;
        for (int i = 0; i < n; i++) {
            used += dims[i];
            weightSum += weights[i];
        }
        int spare = Math.max(0, total - used);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            out[i] = dims[i] + (weightSum > 0 ? (int) Math.round(spare * weights[i] / weightSum) : 0);
        }
        return out;
    }
}
