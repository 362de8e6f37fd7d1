// Stand-in for ModernGUI's com.dtmpro621.moderngui.api.ModernScreen: only the members build_dim calls, plus what
// the framework factories (PlotAdminViewFactory, PlotAdminModalFactory) call on it (overlay(), markStructureDirty(),
// onClose() from Screen).
//
// Host-facing helpers (stand-in only, not ModernGUI API):
//   visibleButtons()       -> List<VisibleButton(label, x, y)>: buttons, tab headers and check boxes that a click at
//                             (x, y) would reach now (only the top modal's when a modal is open; scrolled-away ones
//                             are left out). Label = the button's text (a check box's label without its box).
//   visibleTextFields()    -> the same for text fields; label = the field's hint text.
//   buttonLabels()         -> the labels of every button and check box that takes clicks now, scrolled-away
//                             ones included (in tree order).
//   clickButton(String)    -> clicks the centre of the first button whose label equals the text (else the first
//                             containing it), first scrolling its scroll layouts to show it, as a player would;
//                             false when there is none.
// Input goes through the Screen methods: mouseClicked, mouseScrolled, mouseDragged, keyPressed, charTyped.
package com.dtmpro621.moderngui.api;

import com.dtmpro621.moderngui.core.DirtyMask;
import com.dtmpro621.moderngui.core.UiBounds;
import com.dtmpro621.moderngui.core.UiContext;
import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.layout.ColumnLayout;
import com.dtmpro621.moderngui.framework.theme.ThemeTokens;
import com.dtmpro621.moderngui.framework.widget.ButtonNode;
import com.dtmpro621.moderngui.framework.widget.CheckboxNode;
import com.dtmpro621.moderngui.layout.PreferredHeightNode;
import com.dtmpro621.moderngui.theme.DensityProfile;
import com.dtmpro621.moderngui.theme.ThemePreset;
import com.dtmpro621.moderngui.widget.TextFieldNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A screen whose content is a node tree made by {@link #compose}. The tree is composed in init() and again
 * (on the next tick, frame or input) after markDirty(STRUCTURE) or markDataChanged(); it is laid out over the
 * screen, or a centred panel when usePanelOverlay(), before every frame and input. Modals sit over the tree.
 */
public abstract class ModernScreen extends Screen {
    /** A clickable node as the host sees it: its text and its centre. */
    public record VisibleButton(String label, int x, int y) {
    }

    private ThemeTokens theme = ThemePreset.EMBER.tokens();
    private DensityProfile density = DensityProfile.comfortable();
    private final OverlayStack overlays = new OverlayStack(this);
    private UiContext ctx;
    private UiNode root;
    private boolean structureDirty = true;
    private TextFieldNode focused;

    protected ModernScreen(Component title) {
        super(title);
    }

    public void setTheme(ThemeTokens tokens) {
        this.theme = tokens;
    }

    public ThemeTokens theme() {
        return theme;
    }

    public void setDensity(DensityProfile profile) {
        this.density = profile;
    }

    public DensityProfile density() {
        return density;
    }

    /** STRUCTURE composes the tree again; PAINT needs nothing (every frame is drawn anew). */
    public void markDirty(DirtyMask mask) {
        if (mask == DirtyMask.STRUCTURE) {
            structureDirty = true;
        }
    }

    public void markStructureDirty() {
        markDirty(DirtyMask.STRUCTURE);
    }

    /** Data shown by the tree changed: compose again (the tree reads its data while composing). */
    public void markDataChanged() {
        structureDirty = true;
    }

    public OverlayStack overlays() {
        return overlays;
    }

    /** Framework name of {@link #overlays()}. */
    public OverlayStack overlay() {
        return overlays;
    }

    public void showModal(UiNode body) {
        overlays.push("modal", body, null);
    }

    public void dismissModal() {
        overlays.closeTopModal();
    }

    /** Gives the keyboard to {@code field} (taking it from the previous one). */
    public void requestFocus(TextFieldNode field) {
        if (focused != null && focused != field) {
            focused.setFocused(false);
        }
        focused = field;
        if (field != null) {
            field.setFocused(true);
        }
    }

    void modalOpened() {
        requestFocus(null);
    }

    protected abstract UiNode compose(UiContext ctx);

    protected boolean usePanelOverlay() {
        return false;
    }

    protected float panelWidthRatio() {
        return 1f;
    }

    protected float panelHeightRatio() {
        return 1f;
    }

    @Override
    protected void init() {
        structureDirty = true;
        refresh();
    }

    private UiContext context() {
        if (ctx == null) {
            ctx = new UiContext(this);
        }
        return ctx;
    }

    /** x, y, width, height of the area the tree is laid out in. */
    private int[] panel() {
        if (!usePanelOverlay()) {
            return new int[] {0, 0, width, height};
        }
        int w = Math.round(width * panelWidthRatio());
        int h = Math.round(height * panelHeightRatio());
        return new int[] {(width - w) / 2, (height - h) / 2, w, h};
    }

    /** Composes again when marked, then lays out the tree and the modals. */
    private void refresh() {
        UiContext c = context();
        if (structureDirty || root == null) {
            structureDirty = false;
            String focusId = focused != null ? focused.id() : null;
            requestFocus(null);
            root = compose(c);
            TextFieldNode again = focusId == null ? null : findField(root, focusId);
            if (again != null) {
                requestFocus(again);
            }
        }
        int[] p = panel();
        int pad = c.spacing(8);
        if (root != null) {
            root.layout(c, p[0] + pad, p[1] + pad, Math.max(0, p[2] - 2 * pad), Math.max(0, p[3] - 2 * pad));
        }
        for (OverlayStack.Modal m : overlays.modals()) {
            int w = Math.max(0, Math.min(p[2] - 2 * pad, Math.max(260, p[2] * 3 / 5)));
            int h = Math.max(0, Math.min(p[3] - 2 * pad, PreferredHeightNode.heightOf(m.body(), c, w)));
            m.body().layout(c, p[0] + (p[2] - w) / 2, p[1] + (p[3] - h) / 2, w, h);
        }
    }

    private static TextFieldNode findField(UiNode node, String id) {
        if (node instanceof TextFieldNode f && id.equals(f.id())) {
            return f;
        }
        for (UiNode child : node.children()) {
            TextFieldNode found = findField(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tree that takes input now: the top modal's body, else the root. */
    private UiNode inputRoot() {
        OverlayStack.Modal top = overlays.top();
        return top != null ? top.body() : root;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        refresh();
        super.render(graphics, mouseX, mouseY, partialTick);
        UiContext c = context();
        if (usePanelOverlay()) {
            int[] p = panel();
            graphics.fill(p[0], p[1], p[0] + p[2], p[1] + p[3], theme.surface());
        }
        boolean modal = overlays.hasModal();
        c.takeTooltip();
        if (root != null) {
            root.render(c, graphics, modal ? -1 : mouseX, modal ? -1 : mouseY, partialTick);
        }
        List<Component> tip = c.takeTooltip();
        if (tip != null && !modal) {
            graphics.renderComponentTooltip(c.font(), tip, mouseX, mouseY);
        }
        List<OverlayStack.Modal> modals = overlays.modals();
        for (int i = 0; i < modals.size(); i++) {
            boolean top = i == modals.size() - 1;
            graphics.fill(0, 0, width, height, 0x88000000);
            modals.get(i).body().render(c, graphics, top ? mouseX : -1, top ? mouseY : -1, partialTick);
        }
    }

    @Override
    public void tick() {
        super.tick();
        refresh();
        UiContext c = context();
        if (root != null) {
            tickTree(root, c);
        }
        for (OverlayStack.Modal m : overlays.modals()) {
            tickTree(m.body(), c);
        }
    }

    private static void tickTree(UiNode node, UiContext c) {
        node.tick(c);
        for (UiNode child : node.children()) {
            tickTree(child, c);
        }
    }

    /** Offers the event to the deepest node under the point first, then its parents; true = consumed. */
    private static boolean route(UiNode node, double x, double y, Predicate<UiNode> handler) {
        if (node instanceof ColumnLayout && !node.bounds().contains((int) x, (int) y)) {
            return false;
        }
        if (node instanceof GuiComponent g && !g.isVisible()) {
            return false;
        }
        List<UiNode> kids = node.children();
        for (int i = kids.size() - 1; i >= 0; i--) {
            if (route(kids.get(i), x, y, handler)) {
                return true;
            }
        }
        return handler.test(node);
    }

    /** A click goes to the top modal (which takes every click) or else to the tree; it clears text focus first. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        refresh();
        UiContext c = context();
        boolean modal = overlays.hasModal();
        UiNode target = inputRoot();
        if (!modal) {
            requestFocus(null);
        }
        boolean used = target != null && route(target, mouseX, mouseY, n -> n.onClick(c, mouseX, mouseY, button));
        return used || modal;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        refresh();
        UiContext c = context();
        UiNode target = inputRoot();
        return target != null
                && route(target, mouseX, mouseY, n -> n.onMouseScrolled(c, mouseX, mouseY, scrollX, scrollY));
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        refresh();
        UiContext c = context();
        UiNode target = inputRoot();
        return target != null
                && route(target, mouseX, mouseY, n -> n.onMouseDragged(c, mouseX, mouseY, button, dragX, dragY));
    }

    /** Esc dismisses the top modal first; other keys go to the focused text field, then to Screen. */
    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        refresh();
        if (key == GLFW.GLFW_KEY_ESCAPE && overlays.hasModal()) {
            overlays.dismissTop();
            return true;
        }
        if (focused != null && focused.keyPressed(key, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /** Typed characters go to the focused text field. */
    public boolean charTyped(char codePoint, int modifiers) {
        refresh();
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    @Override
    public void removed() {
        requestFocus(null);
        super.removed();
    }

    // ---- host-facing helpers (stand-in only) ----

    public List<VisibleButton> visibleButtons() {
        return collectVisible(false);
    }

    public List<VisibleButton> visibleTextFields() {
        return collectVisible(true);
    }

    public List<String> buttonLabels() {
        refresh();
        List<String> out = new ArrayList<>();
        UiNode target = inputRoot();
        if (target != null) {
            collectLabels(target, out);
        }
        return out;
    }

    private static void collectLabels(UiNode node, List<String> out) {
        if (node instanceof GuiComponent g && !g.isVisible()) {
            return;
        }
        if (node instanceof ButtonNode b) {
            out.add(b.label().getString());
        } else if (node instanceof CheckboxNode c) {
            out.add(c.label().getString());
        }
        for (UiNode child : node.children()) {
            collectLabels(child, out);
        }
    }

    public boolean clickButton(String label) {
        VisibleButton hit = match(visibleButtons(), label);
        if (hit == null) {
            refresh();
            UiNode target = inputRoot();
            List<UiNode> path = target == null ? null : findButton(target, label, true);
            if (path == null && target != null) {
                path = findButton(target, label, false);
            }
            if (path == null) {
                return false;
            }
            UiNode button = path.get(path.size() - 1);
            for (UiNode node : path) {
                if (node instanceof ColumnLayout scroll) {
                    scroll.reveal(context(), button.bounds());
                }
            }
            hit = match(visibleButtons(), label);
        }
        return hit != null && mouseClicked(hit.x(), hit.y(), 0);
    }

    private static VisibleButton match(List<VisibleButton> buttons, String label) {
        return buttons.stream().filter(b -> b.label().equals(label)).findFirst()
                .orElse(buttons.stream().filter(b -> b.label().contains(label)).findFirst().orElse(null));
    }

    /** Path from {@code node} down to the first button labelled {@code label} (exactly, or containing it). */
    private static List<UiNode> findButton(UiNode node, String label, boolean exact) {
        String text = node instanceof ButtonNode b ? b.label().getString()
                : node instanceof CheckboxNode c ? c.label().getString() : null;
        if (text != null && (exact ? text.equals(label) : text.contains(label))) {
            return new ArrayList<>(List.of(node));
        }
        for (UiNode child : node.children()) {
            List<UiNode> path = findButton(child, label, exact);
            if (path != null) {
                path.add(0, node);
                return path;
            }
        }
        return null;
    }

    private List<VisibleButton> collectVisible(boolean fields) {
        refresh();
        List<VisibleButton> out = new ArrayList<>();
        UiNode target = inputRoot();
        if (target != null) {
            collect(target, new int[] {0, 0, width, height}, fields, out);
        }
        return out;
    }

    private static void collect(UiNode node, int[] clip, boolean fields, List<VisibleButton> out) {
        if (node instanceof GuiComponent g && !g.isVisible()) {
            return;
        }
        UiBounds b = node.bounds();
        int cx = b.x() + b.width() / 2;
        int cy = b.y() + b.height() / 2;
        boolean shown = b.width() > 0 && b.height() > 0
                && cx >= clip[0] && cy >= clip[1] && cx < clip[0] + clip[2] && cy < clip[1] + clip[3];
        String label = null;
        if (!fields && node instanceof ButtonNode button) {
            label = button.label().getString();
        } else if (!fields && node instanceof CheckboxNode box) {
            label = box.label().getString();
        } else if (fields && node instanceof TextFieldNode field) {
            label = field.hint().getString();
        }
        if (label != null && shown) {
            out.add(new VisibleButton(label, cx, cy));
        }
        int[] inner = clip;
        if (node instanceof ColumnLayout) {
            int x0 = Math.max(clip[0], b.x());
            int y0 = Math.max(clip[1], b.y());
            int x1 = Math.min(clip[0] + clip[2], b.x() + b.width());
            int y1 = Math.min(clip[1] + clip[3], b.y() + b.height());
            inner = new int[] {x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0)};
        }
        for (UiNode child : node.children()) {
            collect(child, inner, fields, out);
        }
    }
}
