// Stand-in for Mojang's com.mojang.blaze3d.platform.Window: only the GUI-scaled size.
package com.mojang.blaze3d.platform;

/** The game window, reduced to its GUI-scaled size (no real window exists). */
public final class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
