package com.drarolia.client;

import com.drarolia.client.compose.PlotViewFactory;
import com.drarolia.client.widget.PlotSchematicTableNode;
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

/**
 * Plot management screen hosted by ModernGui.
 * <p>
 * Holds two floor tabs that switch the floor regeneration mode:
 * <ul>
 *   <li><b>{@code DEFAULT}</b> — default floor regeneration.</li>
 *   <li><b>{@code CUSTOM}</b> — custom floor from a schematic chosen in the
 *       embedded schematic table.</li>
 * </ul>
 * Dangerous actions (reset all, remove) require a second click within the
 * confirmation window.
 */
public final class PlotShellScreen extends ModernScreenHost {

    /** Ticks a dangerous action stays armed awaiting its confirming click. */
    private static final int CONFIRM_TICKS = 80;

    /**
     * Each tab maps to a regen mode value in setActiveTab: DEFAULT sends 0 and CUSTOM sends 1.
     */
    public enum FloorTab { DEFAULT, CUSTOM }

    /**
     * Only one dangerous action can be armed at a time. Arming one replaces the other.
     */
    public enum ArmedDanger { NONE, RESET_ALL, REMOVE }

    /** Live snapshot received from the server; never mutated. */
    private final PlotGuiSnapshot snapshot;

    /** Embedded schematic browser panel, shown on the custom floor tab. */
    private final PlotSchematicTableNode schematicTable;

    // ── Mutable UI state ──────────────────────────────────────────────────

    private FloorTab activeTab = FloorTab.DEFAULT;
    private ArmedDanger armedDanger = ArmedDanger.NONE;
    /**
     * Counts down from CONFIRM_TICKS in tick(). When it reaches zero, armedDanger falls back to
     * NONE.
     */
    private int armedTicks;

    // ── Construction ──────────────────────────────────────────────────────

    public PlotShellScreen(PlotGuiSnapshot snapshot) {
        super(Component.literal(snapshot.title()));
        this.snapshot = snapshot;
        // The table hands the chosen file to importExportFile, which uploads it as the custom
        // floor.
        this.schematicTable = new PlotSchematicTableNode("plot_schematic_table", this::importExportFile);
        setDensity(Density.COMFORTABLE);
        setShellOptions(ScreenChromeOptions.defaults()
                .showSettingsButton(false)
                .showThemeSelector(true)
                .showSizeSelector(true)
                .showClose(false));
        setPreferencesFamilyKey("build_dim");
    }

    // ── State accessors used by PlotViewFactory ───────────────────────────

    public PlotGuiSnapshot snapshot() { return snapshot; }

    /** Embedded schematic browser panel, managed by the host's tab switching. */
    public PlotSchematicTableNode schematicTable() { return schematicTable; }

    public FloorTab activeTab() { return activeTab; }

    /** Switches the floor tab and tells the server the matching regen mode. */
    public void setActiveTab(FloorTab tab) {
        // Only a real change does anything. Re-selecting the current tab sends no packet and keeps
        // any armed danger.
        if (activeTab != tab) {
            activeTab = tab;
            if (tab == FloorTab.DEFAULT) {
                send(PlotAction.FLOOR_REGEN_MODE, 0);
            } else {
                send(PlotAction.FLOOR_REGEN_MODE, 1);
                // The table's entries are re-read every time the custom tab is entered.
                schematicTable.refreshEntries();
            }
            // Switching tabs cancels a pending confirmation, so a click armed before the switch
            // cannot be confirmed after it.
            disarmDanger();
            markLayoutDirty();
        }
    }

    public ArmedDanger armedDanger() { return armedDanger; }

    public int armedTicks() { return armedTicks; }

    /**
     * True only while this kind is armed and its window still has ticks left.
     */
    public boolean dangerConfirmActive(ArmedDanger kind) {
        return armedDanger == kind && armedTicks > 0;
    }

    // ── Double-click danger confirmation ──────────────────────────────────

    public void onDangerResetAll() {
        // A second click inside the window sends. A first click, an expired window, or REMOVE
        // being armed instead all re-arm RESET_ALL and restart the full window.
        if (armedDanger == ArmedDanger.RESET_ALL && armedTicks > 0) {
            send(PlotAction.RESET_ALL);
            disarmDanger();
        } else {
            armedDanger = ArmedDanger.RESET_ALL;
            armedTicks = CONFIRM_TICKS;
            markLayoutDirty();
        }
    }

    /**
     * Mirrors onDangerResetAll. Clicking remove while reset-all is armed re-arms as REMOVE rather
     * than sending anything.
     */
    public void onDangerRemove() {
        if (armedDanger == ArmedDanger.REMOVE && armedTicks > 0) {
            send(PlotAction.REMOVE);
            disarmDanger();
        } else {
            armedDanger = ArmedDanger.REMOVE;
            armedTicks = CONFIRM_TICKS;
            markLayoutDirty();
        }
    }

    public void disarmDanger() {
        // The guard skips a layout rebuild when nothing was armed.
        if (armedDanger != ArmedDanger.NONE || armedTicks != 0) {
            armedDanger = ArmedDanger.NONE;
            armedTicks = 0;
            markLayoutDirty();
        }
    }

    // ── Network helpers ───────────────────────────────────────────────────

    /** Send an action packet to the server with a zero argument. */
    public void send(PlotAction action) {
        // The action goes out as its ordinal, so reordering PlotAction constants changes the value
        // the server receives.
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(
                        new PlotActionPayload(action.ordinal(), 0)));
    }

    /** Send an action packet with an argument. */
    public void send(PlotAction action, int extra) {
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(
                        new PlotActionPayload(action.ordinal(), extra)));
    }

    /** Upload the chosen schematic's NBT bytes to the server. */
    public void sendImportFloor(byte[] nbtGzip) {
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(
                        new PlotImportFloorPayload(nbtGzip)));
    }

    /**
     * Read the bytes of {@code file} and send them to the server using the
     * {@link PlotImportFloorPayload} pipeline. Used as the schematic table's
     * file callback.
     */
    public void importExportFile(Path file) {
        try {
            // The whole file is read into memory and sent as read, with no decompression or
            // parsing here.
            sendImportFloor(Files.readAllBytes(file));
        } catch (Exception e) {
            // On any read failure nothing is sent. A translated message is shown only when a
            // player exists.
            if (Minecraft.getInstance().player != null) {
                // Do not leak the exception class name to player-facing chat.
                Minecraft.getInstance().player.displayClientMessage(
                        Component.translatable("build_dim.gui.import_read_failed"),
                        false);
            }
        }
    }

    /** Counts down an armed danger and disarms it when the window runs out. */
    @Override
    public void tick() {
        super.tick();
        if (armedTicks > 0) {
            // At the usual 20 client ticks per second, the 80-tick window lasts about four
            // seconds.
            armedTicks--;
            if (armedTicks <= 0) {
                armedDanger = ArmedDanger.NONE;
            }
            // Layout is marked dirty on every armed tick so views reading armedTicks stay current.
            markLayoutDirty();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    protected boolean useOpaqueFullScreenBackdrop() {
        return false;
    }

    /**
     * Draws the world (or the panorama when no level is loaded), fires
     * {@link ScreenEvent.BackgroundRendered}, then dims everything with the
     * theme's modal backdrop colour at 45% alpha.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // With no level loaded there is no world to draw behind the screen, so the panorama is
        // used instead.
        if (this.minecraft == null || this.minecraft.level == null) {
            this.renderPanorama(graphics, partialTick);
        } else {
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
        }
        // Posted after the base background and before the dim, so listeners draw underneath the
        // dimming layer.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.client.event.ScreenEvent.BackgroundRendered(this, graphics));
        // 0.45f sets 45% alpha on the theme's backdrop colour.
        int dim = ThemeTokens.withAlpha(theme().modalBackdrop(), 0.45f);
        graphics.fill(0, 0, this.width, this.height, dim);
    }

    protected GuiComponent compose(ModernScreenContext ctx) {
        // A fresh view tree is built from the current screen state on each compose.
        return new PlotViewFactory(this).build(ctx);
    }

}
