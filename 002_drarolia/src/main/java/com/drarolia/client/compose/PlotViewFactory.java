/*
 * Assembles the plot screen's widget tree from the screen's current snapshot, active tab and
 * danger-confirm state, and returns a root column in which a width-capped, centred card sits
 * between two spacers. Widgets for both tabs are built every time. Constraints keyed on the active
 * tab decide whether the floor list and material button, or the schematic table and custom
 * actions, take part in layout. Every callback goes back into the screen: most send a PlotAction,
 * the tab row sets the active tab, and the two danger buttons call the screen's danger handlers.
 * Labels, visibility and the selected tab are read once here, so a change to that state shows only
 * after build is called again.
 */
package com.drarolia.client.compose;

import com.drarolia.client.ClientHooks;
import com.drarolia.client.PlotShellScreen;
import com.drarolia.client.widget.PlotFloorListNode;
import com.drarolia.client.widget.PlotSchematicTableNode;
import com.drarolia.network.PlotAction;
import com.drarolia.network.PlotGuiSnapshot;
import com.dtmpro621.moderngui.framework.api.ModernScreenContext;
import com.dtmpro621.moderngui.framework.compose.primitives.TabScaffold;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.descriptor.ActionDescriptor;
import com.dtmpro621.moderngui.framework.descriptor.TabDescriptor;
import com.dtmpro621.moderngui.framework.layout.Align;
import com.dtmpro621.moderngui.framework.layout.CardContainer;
import com.dtmpro621.moderngui.framework.layout.ColumnLayout;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.layout.RowLayout;
import com.dtmpro621.moderngui.framework.widget.ButtonNode;
import com.dtmpro621.moderngui.framework.widget.ItemIconNode;
import com.dtmpro621.moderngui.framework.widget.LabelNode;
import com.dtmpro621.moderngui.framework.widget.PanelNode;
import com.dtmpro621.moderngui.framework.widget.SpacerNode;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Builds the plot GUI tree.
 */
public final class PlotViewFactory {

    /**
     * Card width in layout units, used as both the maximum and the preferred width in build.
     */
    private static final int PANEL_MAX_W = 500;

    /**
     * Supplies the snapshot, tab state, danger-confirm state and action sending; every callback in
     * the built tree calls back into this screen.
     */
    private final PlotShellScreen screen;

    public PlotViewFactory(PlotShellScreen screen) {
        this.screen = screen;
    }

    public GuiComponent build(ModernScreenContext ctx) {
        int gap = ctx.spacing().md();
        // The snapshot is read once, so the title text and the floor index are fixed into the
        // nodes built below.
        PlotGuiSnapshot snap = screen.snapshot();

        LabelNode title = new LabelNode("plot_title", Component.literal(snap.title()), false, true);
        title.withConstraints(LayoutConstraints.builder().align(Align.CENTER).build());

        List<TabDescriptor> tabs = List.of(
                new TabDescriptor("tab_default", Component.translatable("build_dim.gui.tab.default"), null),
                new TabDescriptor("tab_custom", Component.translatable("build_dim.gui.tab.custom"), null));
        // Index 0 maps to DEFAULT and any other index to CUSTOM. The selected index passed in uses
        // the same mapping, so DEFAULT starts at 0 and CUSTOM at 1.
        GuiComponent tabRow = TabScaffold.tabRow("plot_tabs", tabs, idx -> {
            screen.setActiveTab(idx == 0 ? PlotShellScreen.FloorTab.DEFAULT : PlotShellScreen.FloorTab.CUSTOM);
        }, screen.activeTab() == PlotShellScreen.FloorTab.DEFAULT ? 0 : 1);

        Component floorCaption = screen.activeTab() == PlotShellScreen.FloorTab.DEFAULT
                ? Component.translatable("build_dim.gui.floor_caption_default")
                : Component.translatable("build_dim.gui.floor_caption_custom");
        LabelNode floorLabel = new LabelNode("plot_floor_caption", floorCaption, true, false);

        // Seeded with the snapshot's floor index; picking an entry sends FLOOR_SET_INDEX with the
        // picked index.
        PlotFloorListNode floorList = new PlotFloorListNode(
                "plot_floor_default",
                snap.floorIndex(),
                idx -> screen.send(PlotAction.FLOOR_SET_INDEX, idx));
        // Hidden through layoutVisible on the Custom tab instead of being left out, so
        // bodyChildren lists the same ten nodes on both tabs; grow 0 gives it no share of spare
        // space.
        floorList.withConstraints(LayoutConstraints.builder()
                .layoutVisible(screen.activeTab() == PlotShellScreen.FloorTab.DEFAULT)
                .grow(0f)
                .build());

        ButtonNode saveMaterial = btn(ctx, "save_material", Component.translatable("build_dim.gui.save_material"),
                () -> screen.send(PlotAction.FLOOR_SAVE_PREF), ActionDescriptor.ActionStyle.SECONDARY);
        saveMaterial.withConstraints(LayoutConstraints.builder()
                .layoutVisible(screen.activeTab() == PlotShellScreen.FloorTab.DEFAULT)
                .grow(0f)
                .build());

        // Taken from the screen rather than created here; the save-schematic button below
        // refreshes this same instance.
        PlotSchematicTableNode schematicTable = screen.schematicTable();
        schematicTable.withConstraints(LayoutConstraints.builder()
                .layoutVisible(screen.activeTab() == PlotShellScreen.FloorTab.CUSTOM)
                .grow(0f)
                .build());

        int pairGap = ctx.spacing().sm();
        // Saving sends SAVE_LAYOUT and then refreshes the table's entries within the same click,
        // without waiting on any reply.
        RowLayout customActions = new RowLayout("plot_custom_actions", pairGap, List.of(
                btn(ctx, "save_schematic", Component.translatable("build_dim.gui.save_schematic"), () -> {
                    screen.send(PlotAction.SAVE_LAYOUT);
                    schematicTable.refreshEntries();
                }, ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn(ctx, "open_exports", Component.translatable("build_dim.gui.open_exports"),
                        ClientHooks::openExportsFolder, ActionDescriptor.ActionStyle.GHOST)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));
        customActions.withConstraints(LayoutConstraints.builder()
                .layoutVisible(screen.activeTab() == PlotShellScreen.FloorTab.CUSTOM)
                .grow(0f)
                .build());

        LabelNode controlsLabel = new LabelNode("plot_controls_label",
                Component.translatable("build_dim.gui.section.plot_controls"), true, false);

        // Shows the click-again prompt while RESET_ALL is armed on the screen; the click itself is
        // handled by onDangerResetAll.
        Component resetAllLabel = screen.dangerConfirmActive(PlotShellScreen.ArmedDanger.RESET_ALL)
                ? Component.translatable("build_dim.gui.click_again_confirm")
                : Component.translatable("build_dim.gui.reset_all");
        Component removeLabel = screen.dangerConfirmActive(PlotShellScreen.ArmedDanger.REMOVE)
                ? Component.translatable("build_dim.gui.click_again_confirm")
                : Component.translatable("build_dim.gui.remove_plot");

        // Each button in a pair has grow 1, so both share the row width, and each sends its own
        // PlotAction.
        RowLayout controlsRow1 = new RowLayout("plot_controls_r1", pairGap, List.of(
                btn(ctx, "clear_drops", Component.translatable("build_dim.gui.clear_drops"),
                        () -> screen.send(PlotAction.CLEAR_ENTITIES), ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn(ctx, "reset_air", Component.translatable("build_dim.gui.reset_air"),
                        () -> screen.send(PlotAction.RESET_AIR), ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        RowLayout controlsRow2 = new RowLayout("plot_controls_r2", pairGap, List.of(
                btn(ctx, "reset_floor", Component.translatable("build_dim.gui.reset_floor"),
                        () -> screen.send(PlotAction.RESET_FLOOR), ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn(ctx, "reset_all", resetAllLabel, screen::onDangerResetAll, ActionDescriptor.ActionStyle.DANGER)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        // A single-button row whose button grows across the row width.
        RowLayout controlsRow3 = new RowLayout("plot_controls_r3", pairGap, List.of(
                btn(ctx, "set_home", Component.translatable("build_dim.gui.set_home"),
                        () -> screen.send(PlotAction.SET_HOME), ActionDescriptor.ActionStyle.GHOST)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        PanelNode controlsPanel = new PanelNode(
                "plot_controls_panel",
                new ColumnLayout("plot_controls_col", pairGap, List.of(
                        controlsLabel, controlsRow1, controlsRow2, controlsRow3)),
                false);

        // Remove-plot sits alone in its own panel, apart from the plot controls, with a barrier
        // icon beside it.
        RowLayout dangerRow = new RowLayout("plot_danger_row", gap, List.of(
                dangerBtn(ctx, "remove_plot", removeLabel, Items.BARRIER.getDefaultInstance(),
                        screen::onDangerRemove)));
        PanelNode dangerPanel = new PanelNode("plot_danger_panel", dangerRow, false);

        GuiComponent visitBtn = iconBtn(ctx, "teleport", Component.translatable("build_dim.gui.teleport"),
                Items.ENDER_PEARL.getDefaultInstance(), () -> screen.send(PlotAction.TELEPORT),
                ActionDescriptor.ActionStyle.PRIMARY);
        GuiComponent doneBtn = btn(ctx, "done", Component.translatable("gui.done"), screen::onClose,
                ActionDescriptor.ActionStyle.PRIMARY);

        // Teleport and done share one row, spaced with the small gap and centred in the card.
        RowLayout footer = new RowLayout("plot_footer", ctx.spacing().sm(), List.of(visitBtn, doneBtn));
        footer.withConstraints(LayoutConstraints.builder().align(Align.CENTER).build());

        // Order here is top-to-bottom order in the card; nodes for the inactive tab stay in the
        // list and are hidden by their constraints.
        List<GuiComponent> bodyChildren = List.of(
                title,
                tabRow,
                floorLabel,
                floorList,
                saveMaterial,
                schematicTable,
                customActions,
                controlsPanel,
                dangerPanel,
                footer);

        ColumnLayout body = new ColumnLayout("plot_body", gap, bodyChildren);
        CardContainer card = CardContainer.of("plot_card", body);
        // Width is capped and preferred at PANEL_MAX_W, with -1 passed for height, and grow 0 with
        // centre alignment.
        card.withConstraints(LayoutConstraints.builder()
                .maxSize(PANEL_MAX_W, -1)
                .prefSize(PANEL_MAX_W, -1)
                .grow(0f)
                .align(Align.CENTER)
                .build());

        return new ColumnLayout("plot_root", gap, List.of(
                new SpacerNode("plot_top_spacer"),
                card,
                new SpacerNode("plot_bottom_spacer")));
    }

    /**
     * Plain button helper; ctx is accepted for a signature like the other helpers.
     */
    private static ButtonNode btn(ModernScreenContext ctx, String id, Component label, Runnable onClick,
            ActionDescriptor.ActionStyle style) {
        return new ButtonNode(id, label, onClick, style);
    }

    /**
     * Builds a DANGER-styled button with a 16-unit item icon on its left. The button grows and has
     * a minimum width of 112. Ids come from the given id, e.g. "remove_plot" gives
     * "remove_plot_row" and "remove_plot_icon".
     */
    private static GuiComponent dangerBtn(ModernScreenContext ctx, String id, Component label, ItemStack icon,
            Runnable onClick) {
        ButtonNode button = new ButtonNode(id, label, onClick, ActionDescriptor.ActionStyle.DANGER);
        button.withConstraints(LayoutConstraints.builder().grow(1f).minSize(112, -1).build());
        return new RowLayout(id + "_row", ctx.spacing().xs(), List.of(
                new ItemIconNode(id + "_icon", icon, 16),
                button));
    }

    /**
     * Same icon-plus-button row as dangerBtn, but the caller picks the style and the button gets
     * no size constraints.
     */
    private static GuiComponent iconBtn(ModernScreenContext ctx, String id, Component label, ItemStack icon,
            Runnable onClick, ActionDescriptor.ActionStyle style) {
        ButtonNode button = new ButtonNode(id, label, onClick, style);
        return new RowLayout(id + "_row", ctx.spacing().xs(), List.of(
                new ItemIconNode(id + "_icon", icon, 16),
                button));
    }
}
