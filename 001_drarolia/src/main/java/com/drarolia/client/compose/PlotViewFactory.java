/*
 * Builds the full widget tree for PlotShellScreen from its snapshot and current tab and danger
 * state, producing a centred card between two spacers. Each click handler routes back into the
 * screen: most send a PlotAction, tab and danger buttons change screen state, and the exports
 * button and done button call client hooks and onClose. Because the tree is rebuilt whenever the
 * screen composes, state-dependent parts such as the visible floor list and the danger labels are
 * decided here at build time rather than updated in place.
 */
package com.drarolia.client.compose;

import com.drarolia.client.ClientHooks;
import com.drarolia.client.PlotShellScreen;
import com.drarolia.client.widget.PlotExportListNode;
import com.drarolia.client.widget.PlotFloorListNode;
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

public final class PlotViewFactory {

    /**
     * Width cap in layout units for the card; used as both preferred and maximum width.
     */
    private static final int PANEL_MAX_W = 468;

    private final PlotShellScreen screen;

    public PlotViewFactory(PlotShellScreen screen) {
        this.screen = screen;
    }

    public GuiComponent build(ModernScreenContext ctx) {
        var sp = ctx.spacing();
        int gap = sp.md();
        PlotGuiSnapshot snap = screen.snapshot();

        LabelNode title = new LabelNode("plot_title", Component.literal(snap.title()), false, true);
        title.withConstraints(LayoutConstraints.builder().align(Align.CENTER).build());

        // Tab order matters: the index the tab row reports is mapped back to FloorTab by position,
        // with 0 meaning DEFAULT.
        List<TabDescriptor> tabs = List.of(
                new TabDescriptor("tab_default", Component.translatable("build_dim.gui.tab.default"), null),
                new TabDescriptor("tab_custom", Component.translatable("build_dim.gui.tab.custom"), null));

        GuiComponent tabRow = TabScaffold.tabRow(
                "plot_tabs",
                tabs,
                idx -> screen.setActiveTab(idx == 0
                        ? PlotShellScreen.FloorTab.DEFAULT
                        : PlotShellScreen.FloorTab.CUSTOM),
                screen.activeTab() == PlotShellScreen.FloorTab.DEFAULT ? 0 : 1);

        Component floorCaption = screen.activeTab() == PlotShellScreen.FloorTab.DEFAULT
                ? Component.translatable("build_dim.gui.floor_caption_default")
                : Component.translatable("build_dim.gui.floor_caption_custom");
        LabelNode floorLabel = new LabelNode("plot_floor_caption", floorCaption, true, false);

        // Selection starts at the server's floor index from the snapshot; choosing an entry sends
        // FLOOR_SET_INDEX with the chosen index as the extra value.
        PlotFloorListNode floorList = new PlotFloorListNode(
                "plot_floor_default",
                snap.floorIndex(),
                idx -> screen.send(PlotAction.FLOOR_SET_INDEX, idx));
        // Both floor lists are always built and kept in the tree; layoutVisible shows exactly one
        // of them depending on the active tab.
        floorList.withConstraints(LayoutConstraints.builder()
                .layoutVisible(screen.activeTab() == PlotShellScreen.FloorTab.DEFAULT)
                .grow(0f)
                .build());

        // Picking an entry hands its path to importExportFile, which reads the file and sends its
        // bytes to the server.
        PlotExportListNode exportList = new PlotExportListNode("plot_floor_custom", screen::importExportFile);
        // Called on every build, so the list contents are refreshed each time the screen
        // recomposes, not only when the tab opens.
        exportList.refreshEntries();
        exportList.withConstraints(LayoutConstraints.builder()
                .layoutVisible(screen.activeTab() == PlotShellScreen.FloorTab.CUSTOM)
                .grow(0f)
                .build());

        int pairGap = sp.sm();
        // Each pair of buttons grows equally (grow 1) so the two share the row width.
        RowLayout actionRow1 = new RowLayout("plot_actions_r1", pairGap, List.of(
                btn(ctx, "floor_save_pref",
                        Component.translatable("build_dim.gui.floor_save_pref"),
                        () -> screen.send(PlotAction.FLOOR_SAVE_PREF),
                        ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn(ctx, "floor_apply_regen",
                        Component.translatable("build_dim.gui.floor_apply_regen"),
                        () -> screen.send(PlotAction.FLOOR_APPLY_REGEN),
                        ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        RowLayout actionRow2 = new RowLayout("plot_actions_r2", pairGap, List.of(
                btn(ctx, "save_floor",
                        Component.translatable("build_dim.gui.save_floor"),
                        () -> screen.send(PlotAction.SAVE_LAYOUT),
                        ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn(ctx, "set_home",
                        Component.translatable("build_dim.gui.set_home"),
                        () -> screen.send(PlotAction.SET_HOME),
                        ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        // Opens the exports folder through ClientHooks on the client; no packet is sent.
        ButtonNode openExports = btn(ctx, "open_exports",
                Component.translatable("build_dim.gui.open_exports"),
                ClientHooks::openExportsFolder,
                ActionDescriptor.ActionStyle.SECONDARY);

        ColumnLayout actionGrid = new ColumnLayout("plot_main_actions", pairGap,
                List.of(actionRow1, actionRow2, openExports));

        ButtonNode clearEntities = btn(ctx, "clear_entities",
                Component.translatable("build_dim.gui.clear_entities"),
                () -> screen.send(PlotAction.CLEAR_ENTITIES),
                ActionDescriptor.ActionStyle.GHOST);

        ColumnLayout utilityCol = new ColumnLayout("plot_utility", sp.xs(), List.of(clearEntities));

        // The action grid takes the spare width, while the utility column does not grow but is
        // kept at least 132 wide.
        RowLayout actionRow = new RowLayout("plot_action_row", gap, List.of(
                actionGrid.withConstraints(LayoutConstraints.builder().grow(1f).build()),
                utilityCol.withConstraints(LayoutConstraints.builder()
                        .grow(0f).minSize(132, -1).build())));

        // While RESET is armed and its window is open, the label swaps to the click-again prompt;
        // after the tick countdown ends, the next rebuild restores the normal text.
        Component resetLabel = screen.dangerConfirmActive(PlotShellScreen.ArmedDanger.RESET)
                ? Component.translatable("build_dim.gui.click_again_confirm")
                : Component.translatable("build_dim.gui.reset_plot");
        Component removeLabel = screen.dangerConfirmActive(PlotShellScreen.ArmedDanger.REMOVE)
                ? Component.translatable("build_dim.gui.click_again_confirm")
                : Component.translatable("build_dim.gui.remove_plot");

        // Clicks go to the screen's two-step handlers, so the first click only arms and the second
        // within the window sends.
        GuiComponent resetBtn = dangerBtn(ctx, "reset_plot", resetLabel,
                Items.TNT.getDefaultInstance(), screen::onDangerReset);
        GuiComponent removeBtn = dangerBtn(ctx, "remove_plot", removeLabel,
                Items.BARRIER.getDefaultInstance(), screen::onDangerRemove);

        RowLayout dangerRow = new RowLayout("plot_danger_row", gap, List.of(resetBtn, removeBtn));
        // The danger buttons are grouped in their own panel, apart from the everyday actions
        // above.
        PanelNode dangerPanel = new PanelNode("plot_danger_panel", dangerRow, false);

        GuiComponent visitBtn = iconBtn(ctx, "teleport",
                Component.translatable("build_dim.gui.teleport"),
                Items.ENDER_PEARL.getDefaultInstance(),
                () -> screen.send(PlotAction.TELEPORT),
                ActionDescriptor.ActionStyle.PRIMARY);

        // Closes the screen locally; nothing is sent to the server.
        GuiComponent doneBtn = btn(ctx, "done",
                Component.translatable("gui.done"),
                screen::onClose,
                ActionDescriptor.ActionStyle.PRIMARY);

        RowLayout footer = new RowLayout("plot_footer", sp.sm(), List.of(visitBtn, doneBtn));
        footer.withConstraints(LayoutConstraints.builder().align(Align.CENTER).build());

        // Order here is the top-to-bottom order on screen.
        List<GuiComponent> bodyChildren = List.of(
                title,
                tabRow,
                floorLabel,
                floorList,
                exportList,
                actionRow,
                dangerPanel,
                footer);

        ColumnLayout body = new ColumnLayout("plot_body", gap, bodyChildren);
        CardContainer card = CardContainer.of("plot_card", body);
        // Preferred and maximum width are both PANEL_MAX_W, and grow 0 stops the card stretching
        // past it, so it stays centred on wide screens.
        card.withConstraints(LayoutConstraints.builder()
                .maxSize(PANEL_MAX_W, -1)
                .prefSize(PANEL_MAX_W, -1)
                .grow(0f)
                .align(Align.CENTER)
                .build());

        // The spacers above and below the card surround it so it sits in the middle of the root
        // column rather than at the top.
        return new ColumnLayout("plot_root", gap, List.of(
                new SpacerNode("plot_top_spacer"),
                card,
                new SpacerNode("plot_bottom_spacer")));
    }

    /**
     * The context parameter is accepted but not used; the button is built from id, label, handler
     * and style alone.
     */
    private static ButtonNode btn(ModernScreenContext ctx, String id, Component label,
            Runnable onClick, ActionDescriptor.ActionStyle style) {
        return new ButtonNode(id, label, onClick, style);
    }

    private static GuiComponent dangerBtn(ModernScreenContext ctx, String id, Component label,
            ItemStack icon, Runnable onClick) {
        // Danger buttons always use the DANGER style, grow to fill their half of the row and are
        // at least 112 wide.
        ButtonNode btn = new ButtonNode(id, label, onClick, ActionDescriptor.ActionStyle.DANGER);
        btn.withConstraints(LayoutConstraints.builder().grow(1f).minSize(112, -1).build());
        // The icon sits left of the button in a row whose id is the button id with "_row", spaced
        // by the theme's smallest gap.
        return new RowLayout(id + "_row", ctx.spacing().xs(),
                List.of(new ItemIconNode(id + "_icon", icon, 16),
                        btn));
    }

    private static GuiComponent iconBtn(ModernScreenContext ctx, String id, Component label,
            ItemStack icon, Runnable onClick, ActionDescriptor.ActionStyle style) {
        ButtonNode btn = new ButtonNode(id, label, onClick, style);
        // Like dangerBtn but with a caller-chosen style and no size constraints on the button.
        return new RowLayout(id + "_row", ctx.spacing().xs(),
                List.of(new ItemIconNode(id + "_icon", icon, 16), btn));
    }
}
