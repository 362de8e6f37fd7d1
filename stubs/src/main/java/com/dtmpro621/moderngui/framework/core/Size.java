// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.core.Size: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.core;

/** A measured width and height. */
public record Size(int width, int height) {
    public static Size of(int width, int height) {
        return new Size(width, height);
    }
}
