// Stand-in for ModernGUI's com.dtmpro621.moderngui.core.UiContext: only the members build_dim calls.
// It is also the framework GuiContext and ModernScreenContext (unwrap() returns itself), so the admin screen
// (PlotAdminShellScreen) can pass it to the framework view factory (PlotAdminViewFactory).
package com.dtmpro621.moderngui.core;

import com.dtmpro621.moderngui.api.ModernScreen;
import com.dtmpro621.moderngui.framework.api.ModernScreenContext;
import com.dtmpro621.moderngui.framework.api.SpacingScale;
import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/** The context of one ModernScreen: its theme, density, font and the screen itself as host. */
public class UiContext extends GuiContext implements ModernScreenContext {
    private final ModernScreen host;

    public UiContext(ModernScreen host) {
        this.host = host;
    }

    /** The context behind a framework GuiContext (every context made here is a UiContext). */
    public static UiContext of(GuiContext ctx) {
        return (UiContext) ctx;
    }

    public ModernScreen host() {
        return host;
    }

    @Override
    public ThemeTokens theme() {
        return host.theme();
    }

    @Override
    public Font font() {
        return Minecraft.getInstance().font;
    }

    @Override
    protected float densityScale() {
        return host.density().scale();
    }

    /** Height of one row of controls (buttons, fields, list rows). */
    public int layoutRowHeight() {
        return spacing(20);
    }

    public int lineHeight() {
        return font().lineHeight;
    }

    @Override
    public SpacingScale spacing() {
        return new SpacingScale(spacing(2), spacing(4), spacing(8), spacing(12));
    }

    @Override
    public GuiContext unwrap() {
        return this;
    }
}
