/*
 * Client screen for managing one plot: it keeps the server-sent PlotGuiSnapshot, the selected
 * floor tab and a timed arm/confirm state for the two destructive actions, and it rebuilds its
 * widget tree through PlotViewFactory in compose. Widget callbacks call back into this screen,
 * which either changes local state and flags the layout dirty or sends a serverbound custom
 * payload. The arm state is only cleared by a second click, a tab switch or the countdown in tick.
 */
package com.drarolia.client;

import com.drarolia.client.compose.PlotViewFactory;
import com.drarolia.network.PlotAction;
import com.drarolia.network.PlotActionPayload;
import com.drarolia.network.PlotGuiSnapshot;
import com.drarolia.network.PlotImportFloorPayload;
import com.dtmpro621.moderngui.framework.api.ModernScreenContext;
import com.dtmpro621.moderngui.framework.api.ModernScreenHost;
import com.dtmpro621.moderngui.framework.chrome.ScreenChromeOptions;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.theme.Density;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class PlotShellScreen extends ModernScreenHost {

    /**
     * Length of the confirm window in client ticks; at the usual 20 ticks per second, 80 gives
     * about four seconds to click the danger button again.
     */
    private static final int CONFIRM_TICKS = 80;

    public enum FloorTab {
        DEFAULT,
        CUSTOM
    }

    public enum ArmedDanger {
        NONE,
        RESET,
        REMOVE
    }

    private final PlotGuiSnapshot snapshot;
    private FloorTab activeTab = FloorTab.DEFAULT;
    /**
     * Only one destructive action can be armed at a time; arming one replaces the other.
     */
    private ArmedDanger armedDanger = ArmedDanger.NONE;
    private int armedTicks;

    public PlotShellScreen(PlotGuiSnapshot snapshot) {
        super(Component.literal(snapshot.title()));
        this.snapshot = snapshot;
        setDensity(Density.COMFORTABLE);
        setShellOptions(ScreenChromeOptions.defaults()
                .showSettingsButton(false)
                .showThemeSelector(true)
                .showSizeSelector(true)
                .showClose(false));
        // Same string as DraroLiaMod.MOD_ID, so these stored screen preferences share the mod's
        // namespace.
        setPreferencesFamilyKey("build_dim");
    }

    public PlotGuiSnapshot snapshot() {
        return snapshot;
    }

    public FloorTab activeTab() {
        return activeTab;
    }

    public void setActiveTab(FloorTab tab) {
        // Reselecting the current tab returns early, so no packet is resent and the layout is not
        // flagged again.
        if (this.activeTab == tab) {
            return;
        }
        this.activeTab = tab;
        // Only a switch to DEFAULT tells the server anything (FLOOR_REGEN_MODE with extra 0);
        // switching to CUSTOM is purely local until a file is picked.
        if (tab == FloorTab.DEFAULT) {
            send(PlotAction.FLOOR_REGEN_MODE, 0);
        }
        disarmDanger();
        markLayoutDirty();
    }

    public ArmedDanger armedDanger() {
        return armedDanger;
    }

    public int armedTicks() {
        return armedTicks;
    }

    public boolean dangerConfirmActive(ArmedDanger kind) {
        return armedDanger == kind && armedTicks > 0;
    }

    /** Two-step reset: first click arms, second click sends destructive action. */
    public void onDangerReset() {
        // Confirms only when RESET itself is armed and the window is open; if REMOVE is armed,
        // this click re-arms as RESET instead of sending anything. Example: click, then click
        // again 30 ticks later with armedTicks at 50, and RESET is sent.
        if (armedDanger == ArmedDanger.RESET && armedTicks > 0) {
            send(PlotAction.RESET);
            disarmDanger();
            return;
        }
        armedDanger = ArmedDanger.RESET;
        armedTicks = CONFIRM_TICKS;
        markLayoutDirty();
    }

    /** Two-step remove: first click arms, second click sends destructive action. */
    public void onDangerRemove() {
        // Mirror of onDangerReset: an armed RESET is replaced by REMOVE, not confirmed.
        if (armedDanger == ArmedDanger.REMOVE && armedTicks > 0) {
            send(PlotAction.REMOVE);
            disarmDanger();
            return;
        }
        armedDanger = ArmedDanger.REMOVE;
        armedTicks = CONFIRM_TICKS;
        markLayoutDirty();
    }

    public void disarmDanger() {
        // Skipping the already-idle case avoids a needless layout pass when setActiveTab calls
        // this.
        if (armedDanger == ArmedDanger.NONE && armedTicks == 0) {
            return;
        }
        armedDanger = ArmedDanger.NONE;
        armedTicks = 0;
        markLayoutDirty();
    }

    public void send(PlotAction action) {
        send(action, 0);
    }

    public void send(PlotAction action, int extra) {
        // The action goes on the wire as its enum ordinal, so the order of the PlotAction
        // constants is part of the protocol and both sides must agree on it.
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(new PlotActionPayload(action.ordinal(), extra)));
    }

    public void sendImportFloor(byte[] nbtGzip) {
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(new PlotImportFloorPayload(nbtGzip)));
    }

    public void importExportFile(Path path) {
        try {
            // The file is read whole and its bytes forwarded untouched; no size or format check
            // happens on this side.
            sendImportFloor(Files.readAllBytes(path));
        } catch (Exception e) {
            // Any failure, such as an unreadable path, sends nothing and only shows a translated
            // chat message, and only when a player exists.
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(
                        Component.translatable("build_dim.gui.import_read_failed"), false);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // While a window is open the layout is flagged every tick; when the count reaches 0 the
        // armed kind is cleared, so the next danger click arms again instead of confirming.
        if (armedTicks > 0) {
            armedTicks--;
            if (armedTicks <= 0) {
                armedDanger = ArmedDanger.NONE;
            }
            markLayoutDirty();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }

    @Override
    protected boolean useOpaqueFullScreenBackdrop() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // In a world the host's normal background is drawn; with no level, such as from the title
        // screen, the menu panorama is used instead.
        if (minecraft != null && minecraft.level != null) {
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
        } else {
            renderPanorama(graphics, partialTick);
        }
        // The background event is posted so other mods' listeners still see it, before the dim
        // overlay is drawn on top.
        NeoForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, graphics));
        // A full-screen fill from the theme's modal backdrop colour passed through
        // ThemeTokens.withAlpha with 0.45.
        int dim = ThemeTokens.withAlpha(theme().modalBackdrop(), 0.45f);
        graphics.fill(0, 0, width, height, dim);
    }

    @Override
    protected GuiComponent compose(ModernScreenContext ctx) {
        // A fresh factory per compose, so the tree always reflects the current tab, armed state
        // and snapshot.
        return new PlotViewFactory(this).build(ctx);
    }
}
