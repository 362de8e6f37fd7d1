/*
 * Builds the client-side plot management screen from a PlotGuiSnapshot sent by the server. init
 * lays out a fixed-width panel centred on screen. The panel holds a tab pair, two floor lists on
 * the same bounds (only the active tab's list is visible), a two-column block of action buttons, a
 * boxed pair of destructive buttons and a footer. Buttons and list choices reach the server
 * through send or sendImportFloor. Reset and remove need two clicks: the first arms a countdown
 * that tick runs down, and syncDangerLabels keeps both labels in step with that shared armed
 * state.
 */
package com.drarolia.client;

import com.drarolia.network.PlotAction;
import com.drarolia.network.PlotActionPayload;
import com.drarolia.network.PlotGuiSnapshot;
import com.drarolia.network.PlotImportFloorPayload;
import com.drarolia.plot.PlotFloorPalette;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlotScreen extends Screen {
    /**
     * Fixed panel width in GUI pixels. Every horizontal position in init is derived from it and
     * PAD, so the panel keeps this width on any window size.
     */
    private static final int PANEL_W = 468;
    private static final int PAD = 12;
    private static final int BTN_DONE_H = 20;
    private static final int TAB_H = 18;
    private static final int BTN_SECONDARY_H = 18;
    private static final int BTN_DANGER_H = 20;
    private static final int FLOOR_ITEM_H = 18;
    /**
     * Three rows of FLOOR_ITEM_H, 54 pixels in all.
     */
    private static final int FLOOR_LIST_H = FLOOR_ITEM_H * 3;
    /** Offset from the inner top of the panel to the floor list. */
    private static final int FLOOR_LIST_TOP_OFFSET = 46;
    private static final int GAP_AFTER_FLOOR = 16;
    private static final int GAP_IN_COLUMN = 4;
    private static final int GAP_BEFORE_DANGER = 26;
    /** Horizontal gap between the main action column and the secondary utility column. */
    private static final int COL_GAP = 12;
    /** Width of the narrow secondary utility column. */
    private static final int RIGHT_COL_W = 132;
    /** Horizontal gap inside a two-button pair. */
    private static final int PAIR_H_GAP = 8;
    /** Inset of the reset/remove buttons inside the danger box. */
    private static final int FOOTER_INNER_GAP = 8;

    /**
     * Only the title, floor index and admin flag are read from this. The field is final, so
     * showing new server data needs a new screen.
     */
    private final PlotGuiSnapshot snapshot;

    private enum FloorTab {
        DEFAULT,
        CUSTOM
    }

    /**
     * Reset to DEFAULT on every init, so a re-init, such as after a resize, returns to the default
     * tab.
     */
    private FloorTab activeTab = FloorTab.DEFAULT;
    private Button tabDefaultButton;
    private Button tabCustomButton;
    private FloorMaterialList floorListDefault;
    private ExportFloorList floorListCustom;

    /**
     * Panel and danger box geometry is computed in init and reused by render to draw the
     * backgrounds behind the widgets.
     */
    private int panelLeft;
    private int panelTop;
    private int panelHeight;
    private int dangerBoxLeft;
    private int dangerBoxTop;
    private int dangerBoxW;
    private int dangerBoxH;
    private Button resetButton;
    private Button removeButton;

    private enum ArmedDanger {
        NONE,
        RESET,
        REMOVE
    }

    /**
     * Records which destructive button is waiting for its confirming click. Only one can be armed
     * at a time, so arming one cancels the other.
     */
    private ArmedDanger armedDanger = ArmedDanger.NONE;
    private int armedTicks;
    /**
     * Confirmation window in client ticks; at the usual 20 ticks per second this is four seconds.
     */
    private static final int CONFIRM_TICKS = 80;

    public PlotScreen(PlotGuiSnapshot snapshot) {
        super(Component.literal(snapshot.title()));
        this.snapshot = snapshot;
    }

    /**
     * Each factory passes a constructor to Button.Builder.build, so the builder's label, press
     * handler and bounds end up in the chosen widget class.
     */
    private static Button primaryFlat(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return Button.builder(label, onPress).bounds(x, y, w, h).build(FlatPanelButton::new);
    }

    private static Button secondaryFlat(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return Button.builder(label, onPress).bounds(x, y, w, h).build(FlatPanelButton::new);
    }

    private static Button utilityFlat(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return Button.builder(label, onPress).bounds(x, y, w, h).build(SubduedFlatButton::new);
    }

    private static Button iconPrimary(Component label, ItemStack icon, Button.OnPress onPress, int x, int y, int w, int h) {
        return Button.builder(label, onPress).bounds(x, y, w, h).build(b -> new FlatIconPanelButton(b, icon));
    }

    private static Button dangerIcon(Component label, ItemStack icon, Button.OnPress onPress, int x, int y, int w, int h) {
        return Button.builder(label, onPress).bounds(x, y, w, h).build(b -> new DangerIconButton(b, icon));
    }

    @Override
    protected void init() {
        // With PANEL_W 468 and PAD 12 the inner width is 444. That gives each tab (444 - 12) / 2 =
        // 216, a main column of 444 - 132 - 12 = 300 and paired buttons of (300 - 8) / 2 = 146.
        int innerW = PANEL_W - PAD * 2;
        int tabInnerW = (innerW - COL_GAP) / 2;
        // Two-column action layout: [main 3-row stack] [secondary utility column].
        int mainW = innerW - RIGHT_COL_W - COL_GAP;
        int pairBtnW = (mainW - PAIR_H_GAP) / 2;
        // Three rows and two gaps: 18 + 4 + 18 + 4 + 18 = 62. The right column is 40 with the
        // admin button or 18 without, so actionBlockH is always 62.
        int mainBlockH = BTN_SECONDARY_H * 2 + GAP_IN_COLUMN * 2 + BTN_SECONDARY_H;
        int rightCount = snapshot.mayAdmin() ? 2 : 1;
        int rightColH = rightCount * BTN_SECONDARY_H + (rightCount - 1) * GAP_IN_COLUMN;
        int actionBlockH = Math.max(mainBlockH, rightColH);
        // Separate footer strip: TNT + Barrier so they are not flush to the panel edge.
        int dangerPad = FOOTER_INNER_GAP;
        int dangerBtnW = 112;
        int dangerBtnH = BTN_DANGER_H;
        // Two 112-wide buttons, the 12 gap and 8 padding on each side give a box of 252 by 36.
        this.dangerBoxW = dangerPad * 2 + dangerBtnW * 2 + COL_GAP;
        this.dangerBoxH = dangerPad + BTN_DANGER_H + dangerPad;

        int headerAndFloor = FLOOR_LIST_TOP_OFFSET + FLOOR_LIST_H + GAP_AFTER_FLOOR;
        // Sums the vertical bands from top to bottom: 12 + 116 header and floor + 62 actions + 26
        // + 36 danger box + 14 + 20 footer + 12 = 298. A new row must be added here, or the
        // footer, which is placed from panelHeight, will overlap it.
        panelHeight = PAD + headerAndFloor + actionBlockH + GAP_BEFORE_DANGER + dangerBoxH + 14 + BTN_DONE_H + PAD;
        // Centres the panel using the current screen size, which is why the whole layout is
        // computed in init rather than in the constructor.
        panelLeft = width / 2 - PANEL_W / 2;
        panelTop = height / 2 - panelHeight / 2;

        int innerTop = panelTop + PAD;
        int x0 = panelLeft + PAD;
        // Tabs sit 14 below the inner top, under the title that render draws at +2. The caption at
        // +34 falls between the tab bottom (+32) and the list top (+46).
        int tabY = innerTop + 14;
        int floorListTop = innerTop + FLOOR_LIST_TOP_OFFSET;
        int yActions = innerTop + headerAndFloor;
        int rightX = x0 + mainW + COL_GAP;

        // Right-aligns the danger box inside the padding: panelLeft + 468 - 12 - 252 = panelLeft +
        // 204.
        dangerBoxLeft = panelLeft + PANEL_W - PAD - dangerBoxW;
        dangerBoxTop = yActions + actionBlockH + GAP_BEFORE_DANGER;

        activeTab = FloorTab.DEFAULT;

        tabDefaultButton = Button.builder(Component.translatable("build_dim.gui.tab.default"),
                        b -> switchTab(FloorTab.DEFAULT))
                .bounds(x0, tabY, tabInnerW, TAB_H)
                .build(b -> new PlotTabButton(b, () -> activeTab == FloorTab.DEFAULT));
        tabCustomButton = Button.builder(Component.translatable("build_dim.gui.tab.custom"),
                        b -> switchTab(FloorTab.CUSTOM))
                .bounds(x0 + tabInnerW + COL_GAP, tabY, tabInnerW, TAB_H)
                .build(b -> new PlotTabButton(b, () -> activeTab == FloorTab.CUSTOM));
        addRenderableWidget(tabDefaultButton);
        addRenderableWidget(tabCustomButton);

        // The default list starts on the snapshot's floor index and sends each pick as
        // FLOOR_SET_INDEX, with the picked index in the extra field.
        floorListDefault = new FloorMaterialList(
                Minecraft.getInstance(),
                innerW,
                FLOOR_LIST_H,
                floorListTop,
                FLOOR_ITEM_H,
                snapshot.floorIndex(),
                PlotFloorPalette.keysInUiOrder(),
                idx -> send(PlotAction.FLOOR_SET_INDEX, idx)
        );
        floorListDefault.setX(x0);
        addRenderableWidget(floorListDefault);

        floorListCustom = new ExportFloorList(
                Minecraft.getInstance(),
                innerW,
                FLOOR_LIST_H,
                floorListTop,
                FLOOR_ITEM_H,
                path -> {
                    try {
                        sendImportFloor(Files.readAllBytes(path));
                    } catch (Exception ex) {
                        if (Minecraft.getInstance().player != null) {
                            Minecraft.getInstance().player.displayClientMessage(
                                    Component.translatable("build_dim.gui.import_read_failed"), false);
                        }
                    }
                }
        );
        floorListCustom.setX(x0);
        // Both lists share the same bounds, so only one may show at a time; applyTabVisibility
        // then sets both flags from activeTab.
        floorListCustom.visible = false;
        addRenderableWidget(floorListCustom);

        applyTabVisibility();

        // Main action column (left): floor pref / apply regen, save layout / set home, full-width exports folder.
        int yM = yActions;
        // Each action button sends one PlotAction with extra 0. The left column fills row by row,
        // advancing yM by one button height plus one gap.
        addRenderableWidget(secondaryFlat(Component.translatable("build_dim.gui.floor_save_pref"),
                b -> send(PlotAction.FLOOR_SAVE_PREF), x0, yM, pairBtnW, BTN_SECONDARY_H));
        addRenderableWidget(secondaryFlat(Component.translatable("build_dim.gui.floor_apply_regen"),
                b -> send(PlotAction.FLOOR_APPLY_REGEN), x0 + pairBtnW + PAIR_H_GAP, yM, pairBtnW, BTN_SECONDARY_H));
        yM += BTN_SECONDARY_H + GAP_IN_COLUMN;
        addRenderableWidget(secondaryFlat(Component.translatable("build_dim.gui.save_floor"),
                b -> send(PlotAction.SAVE_LAYOUT), x0, yM, pairBtnW, BTN_SECONDARY_H));
        addRenderableWidget(secondaryFlat(Component.translatable("build_dim.gui.set_home"),
                b -> send(PlotAction.SET_HOME), x0 + pairBtnW + PAIR_H_GAP, yM, pairBtnW, BTN_SECONDARY_H));
        yM += BTN_SECONDARY_H + GAP_IN_COLUMN;
        // Works on the client through ClientHooks instead of going through send.
        addRenderableWidget(secondaryFlat(Component.translatable("build_dim.gui.open_exports"),
                b -> ClientHooks.openExportsFolder(), x0, yM, mainW, BTN_SECONDARY_H));

        // Secondary utility column (right): Clear Entities + optional admin regen — neutral / slightly dimmed.
        int yR = yActions;
        addRenderableWidget(utilityFlat(Component.translatable("build_dim.gui.clear_entities"),
                b -> send(PlotAction.CLEAR_ENTITIES), rightX, yR, RIGHT_COL_W, BTN_SECONDARY_H));
        yR += BTN_SECONDARY_H + GAP_IN_COLUMN;
        // The admin button is added only when the snapshot allows admin actions, matching the
        // rightCount used for the column height.
        if (snapshot.mayAdmin()) {
            addRenderableWidget(utilityFlat(Component.translatable("build_dim.gui.admin_regen_unclaimed"),
                    b -> send(PlotAction.ADMIN_REGEN_UNCLAIMED), rightX, yR, RIGHT_COL_W, BTN_SECONDARY_H));
        }

        int dY = dangerBoxTop + dangerPad;
        int dX = dangerBoxLeft + dangerPad;
        // These references are kept because syncDangerLabels rewrites both labels. Both buttons go
        // through the two-click handlers rather than straight to send.
        resetButton = dangerIcon(Component.translatable("build_dim.gui.reset_plot"),
                Items.TNT.getDefaultInstance(), b -> onDangerReset(), dX, dY, dangerBtnW, dangerBtnH);
        removeButton = dangerIcon(Component.translatable("build_dim.gui.remove_plot"),
                Items.BARRIER.getDefaultInstance(), b -> onDangerRemove(), dX + dangerBtnW + COL_GAP, dY, dangerBtnW, dangerBtnH);
        addRenderableWidget(resetButton);
        addRenderableWidget(removeButton);

        // Footer: centered pair. TP = primary action (ender pearl icon); Done = neutral.
        int closeY = panelTop + panelHeight - PAD - BTN_DONE_H;
        int tpW = 124;
        int doneW = 100;
        int footerTotal = tpW + PAIR_H_GAP + doneW;
        int footX = panelLeft + PANEL_W / 2 - footerTotal / 2;
        addRenderableWidget(iconPrimary(Component.translatable("build_dim.gui.teleport"),
                Items.ENDER_PEARL.getDefaultInstance(), b -> send(PlotAction.TELEPORT),
                footX, closeY, tpW, BTN_DONE_H));
        addRenderableWidget(primaryFlat(Component.translatable("gui.done"), b -> onClose(),
                footX + tpW + PAIR_H_GAP, closeY, doneW, BTN_DONE_H));

        // Runs after the danger buttons exist, so their labels start unarmed, and clears any armed
        // state left over from before a re-init.
        disarmDanger();
    }

    @Override
    public void tick() {
        super.tick();
        if (armedTicks > 0) {
            armedTicks--;
            if (armedTicks <= 0) {
                armedDanger = ArmedDanger.NONE;
            }
            syncDangerLabels();
        }
    }

    /**
     * A first click arms RESET and shows the confirm label; a second click within CONFIRM_TICKS
     * sends RESET and disarms. If REMOVE was armed, this click only moves the armed state to
     * RESET.
     */
    private void onDangerReset() {
        if (armedDanger == ArmedDanger.RESET && armedTicks > 0) {
            send(PlotAction.RESET);
            disarmDanger();
        } else {
            armedDanger = ArmedDanger.RESET;
            armedTicks = CONFIRM_TICKS;
            syncDangerLabels();
        }
    }

    /**
     * Same two-click rule as onDangerReset, applied to REMOVE.
     */
    private void onDangerRemove() {
        if (armedDanger == ArmedDanger.REMOVE && armedTicks > 0) {
            send(PlotAction.REMOVE);
            disarmDanger();
        } else {
            armedDanger = ArmedDanger.REMOVE;
            armedTicks = CONFIRM_TICKS;
            syncDangerLabels();
        }
    }

    /**
     * Called after a confirmed action, on every tab switch and at the end of init.
     */
    private void disarmDanger() {
        armedDanger = ArmedDanger.NONE;
        armedTicks = 0;
        syncDangerLabels();
    }

    /**
     * A button shows the confirm text only while it is the armed one and ticks remain; a button
     * that init has not created yet is skipped.
     */
    private void syncDangerLabels() {
        if (resetButton != null) {
            boolean confirm = armedDanger == ArmedDanger.RESET && armedTicks > 0;
            resetButton.setMessage(Component.translatable(confirm ? "build_dim.gui.click_again_confirm" : "build_dim.gui.reset_plot"));
        }
        if (removeButton != null) {
            boolean confirm = armedDanger == ArmedDanger.REMOVE && armedTicks > 0;
            removeButton.setMessage(Component.translatable(confirm ? "build_dim.gui.click_again_confirm" : "build_dim.gui.remove_plot"));
        }
    }

    /**
     * Picking the default tab also sends FLOOR_REGEN_MODE 0, even when that tab was already
     * active. Picking custom sends nothing until a file is imported. Either way any armed danger
     * action is cancelled.
     */
    private void switchTab(FloorTab tab) {
        activeTab = tab;
        applyTabVisibility();
        if (tab == FloorTab.DEFAULT) {
            send(PlotAction.FLOOR_REGEN_MODE, 0);
        }
        disarmDanger();
    }

    private void applyTabVisibility() {
        if (floorListDefault != null) {
            floorListDefault.visible = activeTab == FloorTab.DEFAULT;
        }
        if (floorListCustom != null) {
            floorListCustom.visible = activeTab == FloorTab.CUSTOM;
        }
    }

    /**
     * The action travels as its enum ordinal, so the order of PlotAction's constants is part of
     * the packet format.
     */
    private void send(PlotAction action) {
        send(action, 0);
    }

    private void send(PlotAction action, int extra) {
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(
                new PlotActionPayload(action.ordinal(), extra)));
    }

    /**
     * Sends the file bytes exactly as read, in a payload type of their own.
     */
    private void sendImportFloor(byte[] nbtGzip) {
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(
                new PlotImportFloorPayload(nbtGzip)));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.minecraft.level == null) {
            this.renderPanorama(graphics, partialTick);
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, graphics));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order is background, panel fill with a one-pixel frame, title and caption,
        // danger box, then every widget, so widgets land on top of the panels.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int px = panelLeft;
        int py = panelTop;
        int edge = 0xFF_7A_84_94;
        int fillTint = 0xD8_18_1C_22;
        graphics.fill(px, py, px + PANEL_W, py + panelHeight, fillTint);
        graphics.fill(px, py, px + PANEL_W, py + 1, edge);
        graphics.fill(px, py + panelHeight - 1, px + PANEL_W, py + panelHeight, edge);
        graphics.fill(px, py, px + 1, py + panelHeight, edge);
        graphics.fill(px + PANEL_W - 1, py, px + PANEL_W, py + panelHeight, edge);

        int cx = px + PANEL_W / 2;
        int innerLeft = px + PAD;
        int innerTop = py + PAD;
        graphics.drawCenteredString(font, this.title, cx, innerTop + 2, 0x00_FF_FF_FF);
        // The caption follows activeTab, so a tab switch changes it on the next frame.
        Component floorCaption = activeTab == FloorTab.DEFAULT
                ? Component.translatable("build_dim.gui.floor_caption_default")
                : Component.translatable("build_dim.gui.floor_caption_custom");
        graphics.drawString(font, floorCaption, innerLeft, innerTop + 34, 0x00_A8_AD_B6, false);

        // The danger box fill takes its alpha in the top byte and its colour in the low three
        // bytes; its red frame is drawn over the fill's edges.
        int dangerAlpha = Mth.ceil(56.1F) << 24;
        graphics.fill(dangerBoxLeft, dangerBoxTop, dangerBoxLeft + dangerBoxW, dangerBoxTop + dangerBoxH, dangerAlpha | 0x30_18_18);
        int dEdge = 0xFF_C9_4A_54;
        graphics.fill(dangerBoxLeft, dangerBoxTop, dangerBoxLeft + dangerBoxW, dangerBoxTop + 1, dEdge);
        graphics.fill(dangerBoxLeft, dangerBoxTop + dangerBoxH - 1, dangerBoxLeft + dangerBoxW, dangerBoxTop + dangerBoxH, dEdge);
        graphics.fill(dangerBoxLeft, dangerBoxTop, dangerBoxLeft + 1, dangerBoxTop + dangerBoxH, dEdge);
        graphics.fill(dangerBoxLeft + dangerBoxW - 1, dangerBoxTop, dangerBoxLeft + dangerBoxW, dangerBoxTop + dangerBoxH, dEdge);

        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
