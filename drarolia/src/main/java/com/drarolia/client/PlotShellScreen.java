/*
 * Client-side plot menu that keeps the server's snapshot, the floor-tab choice and a two-click
 * confirm for destructive actions, and sends each action to the server as a custom payload packet
 * carrying an action ordinal and an int. compose hands tree building to PlotViewFactory, which
 * reads this screen's state and wires its buttons back to the public methods here. Every state
 * change calls markDirty or markDataChanged so the view is rebuilt with current labels. tick
 * counts down the confirm window, and disarmDanger is the single reset point for both the armed
 * action and the danger panel.
 */
package com.drarolia.client;

import com.drarolia.client.compose.PlotViewFactory;
import com.drarolia.client.theme.PlotGuiTheme;
import com.drarolia.client.widget.PlotSchematicTableNode;
import com.drarolia.network.PlotAction;
import com.drarolia.network.PlotActionPayload;
import com.drarolia.network.PlotGuiSnapshot;
import com.drarolia.network.PlotImportFloorPayload;
import com.dtmpro621.moderngui.api.ModernScreen;
import com.dtmpro621.moderngui.core.DirtyMask;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.state.Observable;
import com.dtmpro621.moderngui.theme.DensityProfile;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

/**
 * Plot-shell menu built on {@link ModernScreen}.
 */
public final class PlotShellScreen extends ModernScreen {

    /**
     * Maps one-to-one onto tab index 0 and 1 and onto the FLOOR_REGEN_MODE value sent to the
     * server.
     */
    public enum FloorTab {
        DEFAULT,
        CUSTOM
    }

    public enum ArmedDanger {
        NONE,
        RESET_ALL,
        REMOVE
    }

    /**
     * Length of the second-click window, about four seconds at the normal 20 client ticks per
     * second.
     */
    private static final int CONFIRM_TICKS = 80;

    private final PlotGuiSnapshot snapshot;
    private final PlotSchematicTableNode schematicTable;

    /** Active tab index for the floor-picker tab bar; mirrors {@link #activeTab}. */
    private final Observable<Integer> floorTabIndex = new Observable<>(0);

    /**
     * {@code true} when the player has revealed destructive shortcuts via the "Show danger"
     * toggle in the Plot controls section. Defaults to hidden.
     */
    private final Observable<Boolean> dangerVisible = new Observable<>(false);

    private FloorTab activeTab = FloorTab.DEFAULT;
    private ArmedDanger armedDanger = ArmedDanger.NONE;
    /**
     * Ticks left in the confirm window; 0 means no confirmation is pending even if armedDanger was
     * not yet cleared.
     */
    private int armedTicks;

    public PlotShellScreen(PlotGuiSnapshot snapshot) {
        super(Component.literal(snapshot.title()));
        this.snapshot = snapshot;
        this.schematicTable = new PlotSchematicTableNode(this::importExportFile);
        setTheme(PlotGuiTheme.resolveThemePreset().tokens().withCornerRadius(12));
        setDensity(DensityProfile.comfortable());
        // Any index other than 1, null included, falls back to DEFAULT; the inequality check stops
        // a loop, because setActiveTab writes floorTabIndex back.
        floorTabIndex.subscribe(index -> {
            FloorTab tab = index != null && index == 1 ? FloorTab.CUSTOM : FloorTab.DEFAULT;
            if (activeTab != tab) {
                setActiveTab(tab);
            }
        });
    }

    public PlotGuiSnapshot snapshot() {
        return snapshot;
    }

    public PlotSchematicTableNode schematicTable() {
        return schematicTable;
    }

    public FloorTab activeTab() {
        return activeTab;
    }

    /** Bound for the floor-picker tab bar; index 0 = Default, 1 = Custom. */
    public Observable<Integer> floorTabIndex() {
        return floorTabIndex;
    }

    /** Bound for the "Show danger" toggle and the danger-buttons row that follows it. */
    public Observable<Boolean> dangerVisible() {
        return dangerVisible;
    }

    /** Flip the danger-buttons reveal. */
    public void toggleDangerVisible() {
        // A null value counts as hidden, so the first toggle always reveals.
        dangerVisible.set(!Boolean.TRUE.equals(dangerVisible.get()));
        markDirty(DirtyMask.STRUCTURE);
        markDataChanged();
    }

    /** Programmatic tab switch — also updates the observable so the tab bar follows. */
    public void setActiveTab(FloorTab tab) {
        if (activeTab == tab) {
            return;
        }
        activeTab = tab;
        // The server is told the regen mode on every real switch; only the Custom tab also reloads
        // the schematic list.
        if (tab == FloorTab.DEFAULT) {
            send(PlotAction.FLOOR_REGEN_MODE, 0);
        } else {
            send(PlotAction.FLOOR_REGEN_MODE, 1);
            schematicTable.refreshEntries();
        }
        // Leaving a tab cancels any pending confirmation and collapses the danger panel, so a
        // stray click after switching cannot fire a destructive action.
        disarmDanger();
        floorTabIndex.set(tab == FloorTab.CUSTOM ? 1 : 0);
        markDirty(DirtyMask.STRUCTURE);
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

    public void onDangerResetAll() {
        // The first click arms with a fresh 80-tick window and the second click within it sends.
        // Clicking Remove while Reset All is armed re-arms as REMOVE, so a click on the other
        // button never confirms.
        if (armedDanger == ArmedDanger.RESET_ALL && armedTicks > 0) {
            send(PlotAction.RESET_ALL);
            disarmDanger();
            return;
        }
        armedDanger = ArmedDanger.RESET_ALL;
        armedTicks = CONFIRM_TICKS;
        markDataChanged();
    }

    public void onDangerRemove() {
        if (armedDanger == ArmedDanger.REMOVE && armedTicks > 0) {
            send(PlotAction.REMOVE);
            disarmDanger();
            return;
        }
        armedDanger = ArmedDanger.REMOVE;
        armedTicks = CONFIRM_TICKS;
        markDataChanged();
    }

    public void disarmDanger() {
        // Marks data changed only when something was actually armed, avoiding redundant rebuilds.
        if (armedDanger != ArmedDanger.NONE || armedTicks != 0) {
            armedDanger = ArmedDanger.NONE;
            armedTicks = 0;
            markDataChanged();
        }
        // Also collapse the danger panel.
        if (Boolean.TRUE.equals(dangerVisible.get())) {
            dangerVisible.set(false);
            markDirty(DirtyMask.STRUCTURE);
        }
    }

    public void send(PlotAction action) {
        send(action, 0);
    }

    /**
     * The enum ordinal is the wire id, so reordering PlotAction constants changes what the server
     * receives.
     */
    public void send(PlotAction action, int value) {
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(new PlotActionPayload(action.ordinal(), value)));
    }

    public void sendImportFloor(byte[] gzipNbt) {
        Minecraft.getInstance().getConnection().send(
                new ServerboundCustomPayloadPacket(new PlotImportFloorPayload(gzipNbt)));
    }

    /**
     * The whole file is read into memory and sent as-is as gzip NBT. Any read failure only shows a
     * chat message, and nothing is shown when no player exists.
     */
    public void importExportFile(Path path) {
        try {
            sendImportFloor(Files.readAllBytes(path));
        } catch (Exception e) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(
                        Component.translatable("build_dim.gui.import_read_failed"), false);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // For example, armed at 80, the 80th tick brings it to 0 and clears armedDanger; each tick
        // marks data changed so the button label can revert.
        if (armedTicks > 0) {
            armedTicks--;
            if (armedTicks <= 0) {
                armedDanger = ArmedDanger.NONE;
            }
            markDataChanged();
        }
    }

    public boolean isPauseScreen() {
        return false;
    }

    protected boolean usePanelOverlay() {
        return true;
    }

    protected float panelWidthRatio() {
        return 0.5f;
    }

    protected float panelHeightRatio() {
        return 0.82f;
    }

    /**
     * A new factory builds the full tree on every compose, so all labels reflect the state at that
     * moment.
     */
    protected UiNode compose(UiContext ctx) {
        return new PlotViewFactory(this).build(ctx);
    }
}
