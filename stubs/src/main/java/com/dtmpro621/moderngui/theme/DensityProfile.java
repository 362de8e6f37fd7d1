// Stand-in for ModernGUI's com.dtmpro621.moderngui.theme.DensityProfile: only the members build_dim calls.
package com.dtmpro621.moderngui.theme;

/** A spacing scale factor applied to design pixels. */
public final class DensityProfile {
    private final float scale;

    private DensityProfile(float scale) {
        this.scale = scale;
    }

    public static DensityProfile comfortable() {
        return new DensityProfile(1.0f);
    }

    public float scale() {
        return scale;
    }
}
