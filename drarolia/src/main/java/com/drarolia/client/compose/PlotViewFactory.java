/*
 * Builds the plot menu's node tree from the screen's snapshot and current state: a title, a status
 * line, a two-tab floor section (palette picker or schematic table), plot-wide control rows and,
 * only when revealed, a danger row. Button and toggle labels are chosen when the tree is built, so
 * they change only when the screen recomposes after its markDirty or markDataChanged calls. Every
 * button forwards to PlotShellScreen, either sending a PlotAction or calling the screen's toggle
 * and two-click danger handlers.
 */
package com.drarolia.client.compose;

import com.drarolia.client.ClientHooks;
import com.drarolia.client.PlotShellScreen;
import com.drarolia.client.widget.PlotFloorListNode;
import com.drarolia.client.widget.PlotSchematicTableNode;
import com.drarolia.network.PlotAction;
import com.drarolia.network.PlotGuiSnapshot;
import com.drarolia.plot.PlotFloorPalette;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.core.node.HeadingNode;
import com.dtmpro621.moderngui.core.node.LabelNode;
import com.dtmpro621.moderngui.layout.RowLayoutNode;
import com.dtmpro621.moderngui.layout.ScrollLayoutNode;
import com.dtmpro621.moderngui.principle.InformationRegion;
import com.dtmpro621.moderngui.theme.TypographyRole;
import com.dtmpro621.moderngui.widget.ButtonNode;
import com.dtmpro621.moderngui.widget.ButtonStyle;
import com.dtmpro621.moderngui.widget.TabBarNode;

import net.minecraft.network.chat.Component;

/**
 * Builds the ModernGUI component tree for the plot shell from a {@link PlotGuiSnapshot}.
 */
public final class PlotViewFactory {

    private final PlotShellScreen screen;

    public PlotViewFactory(PlotShellScreen screen) {
        this.screen = screen;
    }

    public UiNode build(UiContext ctx) {
        PlotGuiSnapshot snap = screen.snapshot();

        HeadingNode title = new HeadingNode(Component.literal(snap.title()));
        // The floor part of the status line comes from the palette key at the snapshot's floor
        // index, made readable by formatFloorName.
        LabelNode statusLine = new LabelNode(
                Component.translatable(
                        "build_dim.gui.status.line_short",
                        Component.translatable("build_dim.gui.status.plot", snap.plotLabel()),
                        Component.translatable("build_dim.gui.status.floor",
                                formatFloorName(PlotFloorPalette.keyAtIndex(snap.floorIndex())))),
                TypographyRole.META);

        // The list starts on the snapshot's floor index and sends the clicked index to the server
        // as FLOOR_SET_INDEX.
        PlotFloorListNode floorList = new PlotFloorListNode(
                snap.floorIndex(), idx -> screen.send(PlotAction.FLOOR_SET_INDEX, idx));

        ButtonNode saveMaterial = btn(Component.translatable("build_dim.gui.save_material"),
                () -> screen.send(PlotAction.FLOOR_SAVE_PREF),
                ButtonStyle.SECONDARY);

        ScrollLayoutNode defaultPanel = new ScrollLayoutNode(InformationRegion.PRIMARY);
        defaultPanel.add(new LabelNode(Component.translatable("build_dim.gui.floor_caption_default"),
                TypographyRole.META));
        defaultPanel.add(floorList);
        defaultPanel.add(saveMaterial);

        PlotSchematicTableNode schematicTable = screen.schematicTable();
        RowLayoutNode customActions = new RowLayoutNode(InformationRegion.PRIMARY);
        // The table refresh runs right after the packet is sent, without waiting for any reply
        // from the server.
        customActions.add(btn(Component.translatable("build_dim.gui.save_schematic"), () -> {
            screen.send(PlotAction.SAVE_LAYOUT);
            schematicTable.refreshEntries();
        }, ButtonStyle.SECONDARY));
        customActions.add(btn(Component.translatable("build_dim.gui.open_exports"),
                ClientHooks::openExportsFolder, ButtonStyle.GHOST));

        ScrollLayoutNode customPanel = new ScrollLayoutNode(InformationRegion.PRIMARY);
        customPanel.add(new LabelNode(Component.translatable("build_dim.gui.floor_caption_custom"),
                TypographyRole.META));
        customPanel.add(schematicTable);
        customPanel.add(customActions);

        // Animated tab bar bound to PlotShellScreen#floorTabIndex.
        TabBarNode tabs = new TabBarNode(InformationRegion.PRIMARY, screen.floorTabIndex());
        tabs.addTab(Component.translatable("build_dim.gui.tab.default"), defaultPanel);
        tabs.addTab(Component.translatable("build_dim.gui.tab.custom"), customPanel);
        tabs.enableAnimatedTransitions();

        // --- Plot-wide affordances ----------------------------------------------------
        // Always-visible plot controls; each action gets a short glyph prefix.
        LabelNode controlsLabel = new LabelNode(Component.translatable("build_dim.gui.section.plot_controls"),
                TypographyRole.SECTION);
        RowLayoutNode controlsRow1 = new RowLayoutNode(InformationRegion.PRIMARY);
        // "Show danger" toggle is the gate that hides the Reset/Remove row below; flips its
        // own label so the player can tell at a glance whether the destructive row is live.
        controlsRow1.add(btn(
                Boolean.TRUE.equals(screen.dangerVisible().get())
                        ? glyphLabel("⚠", Component.translatable("build_dim.gui.hide_danger"))
                        : glyphLabel("⚠", Component.translatable("build_dim.gui.show_danger")),
                screen::toggleDangerVisible, ButtonStyle.GHOST));
        controlsRow1.add(btn(glyphLabel("⌂", Component.translatable("build_dim.gui.set_home")),
                () -> screen.send(PlotAction.SET_HOME), ButtonStyle.GHOST));
        RowLayoutNode controlsRow2 = new RowLayoutNode(InformationRegion.PRIMARY);
        controlsRow2.add(btn(glyphLabel("☁", Component.translatable("build_dim.gui.reset_air")),
                () -> screen.send(PlotAction.RESET_AIR), ButtonStyle.SECONDARY));
        controlsRow2.add(btn(glyphLabel("✦", Component.translatable("build_dim.gui.clear_drops")),
                () -> screen.send(PlotAction.CLEAR_ENTITIES), ButtonStyle.SECONDARY));
        RowLayoutNode controlsRow3 = new RowLayoutNode(InformationRegion.PRIMARY);
        controlsRow3.add(btn(glyphLabel("↺", Component.translatable("build_dim.gui.reset_floor")),
                () -> screen.send(PlotAction.RESET_FLOOR), ButtonStyle.SECONDARY));
        controlsRow3.add(btn(glyphLabel("➡", Component.translatable("build_dim.gui.teleport")),
                () -> screen.send(PlotAction.TELEPORT), ButtonStyle.PRIMARY));

        ScrollLayoutNode controlsPanel = new ScrollLayoutNode(InformationRegion.PRIMARY);
        controlsPanel.add(controlsLabel);
        controlsPanel.add(controlsRow1);
        controlsPanel.add(controlsRow2);
        controlsPanel.add(controlsRow3);

        ScrollLayoutNode body = new ScrollLayoutNode(InformationRegion.PRIMARY);
        body.add(title);
        body.add(statusLine);
        body.add(tabs);
        body.add(controlsPanel);

        // --- Collapsed danger zone ----------------------------------------------------
        // Destructive shortcuts are gated behind the "Show danger" toggle above; each still
        // needs a second click to confirm.
        if (Boolean.TRUE.equals(screen.dangerVisible().get())) {
            LabelNode dangerLabel = new LabelNode(Component.translatable("build_dim.gui.section.danger"),
                    TypographyRole.META);
            RowLayoutNode dangerRow = new RowLayoutNode(InformationRegion.SECONDARY);
            // While armed, the button shows the confirm prompt; the screen's tick countdown marks
            // data changed, so the label returns to normal once the window expires.
            boolean resetArmed = screen.dangerConfirmActive(PlotShellScreen.ArmedDanger.RESET_ALL);
            Component resetLabel = resetArmed
                    ? Component.translatable("build_dim.gui.click_again_confirm")
                    : glyphLabel("☢", Component.translatable("build_dim.gui.reset_all"));
            // Both danger buttons go through the screen's two-click handlers rather than send, so
            // a single click never reaches the server.
            dangerRow.add(btn(resetLabel, screen::onDangerResetAll, ButtonStyle.DESTRUCTIVE));

            boolean removeArmed = screen.dangerConfirmActive(PlotShellScreen.ArmedDanger.REMOVE);
            Component removeLabel = removeArmed
                    ? Component.translatable("build_dim.gui.click_again_confirm")
                    : glyphLabel("✗", Component.translatable("build_dim.gui.remove_plot"));
            dangerRow.add(btn(removeLabel, screen::onDangerRemove, ButtonStyle.DESTRUCTIVE));

            body.add(dangerLabel);
            body.add(dangerRow);
        }

        return body;
    }

    /**
     * Adapts a Runnable to ButtonNode's click callback, ignoring the node argument.
     */
    private static ButtonNode btn(Component label, Runnable onClick, ButtonStyle style) {
        return new ButtonNode(label, n -> onClick.run(), style);
    }

    /** Prefixes the label with a glyph and a space. */
    private static Component glyphLabel(String glyph, Component label) {
        return Component.literal(glyph + " ").append(label);
    }

    /** Turns an underscore-separated key into space-separated words with upper-cased initials. */
    private static String formatFloorName(String key) {
        StringBuilder out = new StringBuilder(key.length());
        boolean upper = true;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '_') {
                out.append(' ');
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }
}
