/*
 * Builds the admin screen's confirm, proceed and help dialogs as blocking overlay modals, reading
 * all flow state from the screen and routing every button back to it. The grid and stride popups
 * follow the same pattern: close open modals, bail out if no flow is running, move to the next
 * step when the current phase's queue is empty, otherwise show a confirm card for the next cell.
 * The two shared builders turn a title, prompt and callbacks into a card; the factory keeps no
 * state besides the screen reference.
 */
package com.drarolia.client.compose;

import com.drarolia.client.PlotAdminShellScreen;
import com.drarolia.client.widget.WordWrappedSectionsNode;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminCell;
import com.dtmpro621.moderngui.framework.core.GuiComponent;
import com.dtmpro621.moderngui.framework.descriptor.ActionDescriptor;
import com.dtmpro621.moderngui.framework.layout.CardContainer;
import com.dtmpro621.moderngui.framework.layout.ColumnLayout;
import com.dtmpro621.moderngui.framework.layout.LayoutConstraints;
import com.dtmpro621.moderngui.framework.layout.RowLayout;
import com.dtmpro621.moderngui.framework.widget.ButtonNode;
import com.dtmpro621.moderngui.framework.widget.LabelNode;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Builds the four admin-area modal bodies (grid confirm, stride confirm,
 * regen-unclaimed confirm, and help) on demand for
 * {@link PlotAdminShellScreen}.
 */
public final class PlotAdminModalFactory {

    /**
     * Owns the phases, queues, overlay and send methods; each popup call reads the current phase
     * from it afresh.
     */
    private final PlotAdminShellScreen screen;

    public PlotAdminModalFactory(PlotAdminShellScreen screen) {
        this.screen = screen;
    }

    /** Apply-grid → remove unclaimed, then remove claimed (red). */
    public void pushGridConfirmPopup() {
        // Closing first means a repeated call replaces the open modal instead of stacking a second
        // one on top.
        screen.closeAllModals();
        // With no flow running or the phase IDLE nothing is shown, but the structure is still
        // marked dirty so the just-closed modals leave the layout.
        if (!screen.isGridFlowActive() || screen.gridConfirmPhase() == PlotAdminShellScreen.GridConfirmPhase.IDLE) {
            screen.markStructureDirty();
            return;
        }
        // If the queue for the current phase is exhausted, advance rather
        // than showing a confirm dialog without a cell.
        if (screen.gridConfirmPhase() == PlotAdminShellScreen.GridConfirmPhase.UNCLAIMED) {
            if (screen.isGridUnclaimedQueueEmpty()) {
                // Returns without showing anything; any further dialog is up to the screen's phase
                // advance.
                screen.advanceGridPhaseAfterUnclaimed();
                return;
            }
        } else if (screen.gridConfirmPhase() == PlotAdminShellScreen.GridConfirmPhase.CLAIMED) {
            if (screen.isGridClaimedQueueEmpty()) {
                // An empty claimed queue ends the flow through the screen's final send rather than
                // a dialog.
                screen.finishGridApplySend();
                return;
            }
        }
        // Reached only after the emptiness check for the current phase has passed.
        PlotAdminCell cell = screen.peekGridConfirmCell();
        boolean claimedPhase = screen.gridConfirmPhase() == PlotAdminShellScreen.GridConfirmPhase.CLAIMED;
        // The claimed phase is styled red in both title and prompt, marking it as the riskier of
        // the two phases.
        Component title = claimedPhase
                ? Component.translatable("build_dim.admin.grid_remove.title_claimed_phase").withStyle(ChatFormatting.RED)
                : Component.translatable("build_dim.admin.grid_remove.title_unclaimed_phase");
        // An empty owner name is shown as "—" so the prompt never has a blank slot; both grid
        // prompts pass label then owner.
        Component promptLine = claimedPhase
                ? Component.translatable(
                "build_dim.admin.grid_remove.prompt_claimed",
                cell.label(),
                cell.ownerName().isEmpty() ? "—" : cell.ownerName()).withStyle(ChatFormatting.RED)
                : Component.translatable(
                "build_dim.admin.grid_remove.prompt_unclaimed",
                cell.label(),
                cell.ownerName().isEmpty() ? "—" : cell.ownerName());

        // Chooses by testing for UNCLAIMED, the reverse of the stride popup's test on
        // claimedPhase; for the two phases that reach here the result is the same.
        Component yesAllLabel = Component.translatable(
                screen.gridConfirmPhase() == PlotAdminShellScreen.GridConfirmPhase.UNCLAIMED
                        ? "build_dim.admin.grid_remove.yes_all_unclaimed"
                        : "build_dim.admin.grid_remove.yes_all_claimed");

        // Yes handles a single cell, yes-all the rest of the current phase, and Return aborts the
        // whole grid flow.
        GuiComponent body = buildConfirmBody(
                title,
                promptLine,
                yesAllLabel,
                screen::gridYesOneStep,
                screen::gridYesAllInCurrentPhase,
                screen::abortGridFlowFromModal);

        // The dismiss callback is the same abort as Return, so leaving the modal any other way
        // also ends the flow instead of leaving it half done.
        screen.overlay().showBlockingModal("grid_confirm", body, screen::abortGridFlowFromModal, false);
        // Marks the structure dirty so the new overlay is laid out.
        screen.markStructureDirty();
    }

    /** Apply-stride-regen sequence — two-phase prompt, unclaimed then claimed plots. */
    public void pushStrideConfirmPopup() {
        // Same gatekeeping as the grid popup, using the stride phase and flow flags.
        screen.closeAllModals();
        if (!screen.isStrideFlowActive() || screen.strideConfirmPhase() == PlotAdminShellScreen.StrideConfirmPhase.IDLE) {
            screen.markStructureDirty();
            return;
        }
        if (screen.strideConfirmPhase() == PlotAdminShellScreen.StrideConfirmPhase.UNCLAIMED) {
            if (screen.isStrideUnclaimedQueueEmpty()) {
                // Returns without a dialog; moving on from the unclaimed phase is left to the
                // screen.
                screen.advanceStridePhaseAfterUnclaimed();
                return;
            }
        } else if (screen.strideConfirmPhase() == PlotAdminShellScreen.StrideConfirmPhase.CLAIMED) {
            if (screen.isStrideClaimedQueueEmpty()) {
                // Empty claimed queue: the stride flow finishes by the screen's send step.
                screen.finishStrideApplySend();
                return;
            }
        }
        PlotAdminCell cell = screen.peekStrideConfirmCell();
        boolean claimedPhase = screen.strideConfirmPhase() == PlotAdminShellScreen.StrideConfirmPhase.CLAIMED;
        Component title = claimedPhase
                ? Component.translatable("build_dim.admin.stride_regen.title_claimed_phase").withStyle(ChatFormatting.RED)
                : Component.translatable("build_dim.admin.stride_regen.title_unclaimed_phase");
        // Unlike the grid prompt, the unclaimed stride prompt receives only the cell label, not
        // the owner.
        Component promptLine = claimedPhase
                ? Component.translatable(
                "build_dim.admin.stride_regen.prompt_claimed",
                cell.label(),
                cell.ownerName().isEmpty() ? "—" : cell.ownerName()).withStyle(ChatFormatting.RED)
                : Component.translatable("build_dim.admin.stride_regen.prompt_unclaimed", cell.label());

        Component yesAllLabel = Component.translatable(
                claimedPhase
                        ? "build_dim.admin.stride_regen.yes_all_claimed"
                        : "build_dim.admin.stride_regen.yes_all_unclaimed");

        GuiComponent body = buildConfirmBody(
                title,
                promptLine,
                yesAllLabel,
                screen::strideYesOneStep,
                screen::strideYesAllInCurrentPhase,
                screen::abortStrideFlowFromModal);

        // Dismissal aborts the stride flow, matching the Return button.
        screen.overlay().showBlockingModal("stride_confirm", body, screen::abortStrideFlowFromModal, false);
        screen.markStructureDirty();
    }

    /** Simple proceed/cancel modal that sends the regen-unclaimed admin action. */
    public void openRegenUnclaimedPopup() {
        screen.closeAllModals();
        // Cancel reuses the stride_clear return label, so all these dialogs share one Return text.
        GuiComponent body = buildSimpleModal(
                Component.translatable("build_dim.admin.regen_unclaimed.title"),
                Component.translatable("build_dim.admin.regen_unclaimed.body"),
                Component.translatable("build_dim.admin.stride_clear.return"),
                () -> screen.overlay().pop(),
                Component.translatable("build_dim.admin.regen_unclaimed.proceed"),
                () -> {
                    // The modal is popped before sending, then REGEN_UNCLAIMED goes out with three
                    // zero arguments and the screen's current encoded clear options.
                    screen.overlay().pop();
                    screen.sendAdmin(PlotAdminAction.REGEN_UNCLAIMED, 0, 0, 0, screen.encodeClearOpts());
                    screen.markStructureDirty();
                });
        // Dismissing only pops the modal; no action is sent.
        screen.overlay().showBlockingModal("regen_unclaimed", body, () -> screen.overlay().pop(), false);
        screen.markStructureDirty();
    }

    public void openHelpPopup() {
        screen.closeAllModals();
        // The sections are shown in this order as separate wrapped blocks.
        List<Component> sections = List.of(
                Component.translatable("build_dim.admin.help.map_live"),
                Component.translatable("build_dim.admin.help.map_preview"),
                Component.translatable("build_dim.admin.help.apply"),
                Component.translatable("build_dim.admin.help.grid_remove_flow"),
                Component.translatable("build_dim.admin.help.stride_flow"),
                Component.translatable("build_dim.admin.help.clear_options"),
                Component.translatable("build_dim.admin.help.colors"));
        WordWrappedSectionsNode helpBody = new WordWrappedSectionsNode("help_body", sections, 0, 12, 0xFFFFFF);
        // Growing lets the help text take the column height left between the title and the close
        // button.
        helpBody.withConstraints(LayoutConstraints.builder().grow(1f).build());

        ColumnLayout col = new ColumnLayout("help_col", 12, List.of(
                new LabelNode("help_title", Component.translatable("build_dim.admin.help.title"), false, true),
                helpBody,
                new ButtonNode("help_close",
                        Component.translatable("build_dim.admin.help.close"),
                        () -> screen.overlay().pop(),
                        ActionDescriptor.ActionStyle.PRIMARY)));

        // Wrapped in a card like the other dialogs; dismissal simply pops it.
        screen.overlay().showBlockingModal("help", CardContainer.of("help_card", col), () -> screen.overlay().pop(), false);
        screen.markStructureDirty();
    }

    /* ─────────────────────────── Shared body builders ─────────────────────────── */

    /**
     * Builds the CardContainer body used by both grid and stride confirm
     * modals. Shape:
     * <pre>
     *   ┌──────────────────────────────────────┐
     *   │ [title]                              │
     *   │ [prompt text, word-wrapped]          │
     *   │ Row  [ Return ] [ Yes ]              │
     *   │ Row  [ Yes-all ]                     │
     *   └──────────────────────────────────────┘
     * </pre>
     */
    private GuiComponent buildConfirmBody(Component title,
                                          Component promptLine,
                                          Component yesAllLabel,
                                          Runnable yesOne,
                                          Runnable yesAll,
                                          Runnable onReturn) {
        // Takes a single-element list, so the prompt is one wrapped section; growing gives it the
        // spare height above the button rows.
        WordWrappedSectionsNode prompt = new WordWrappedSectionsNode(
                "confirm_prompt", List.of(promptLine), 0, 8, 0xFFFFFF);
        prompt.withConstraints(LayoutConstraints.builder().grow(1f).build());

        // Both buttons grow with weight 1, so they split the row width equally.
        RowLayout row1 = new RowLayout("confirm_r1", 8, List.of(
                btn("return", Component.translatable("build_dim.admin.stride_clear.return"), onReturn, ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn("yes_one", Component.translatable("build_dim.admin.stride_clear.yes"), yesOne, ActionDescriptor.ActionStyle.PRIMARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        // Yes-all sits alone on its own row and grows to the full width, set apart from the
        // single-step buttons.
        RowLayout row2 = new RowLayout("confirm_r2", 8, List.of(
                btn("yes_all", yesAllLabel, yesAll, ActionDescriptor.ActionStyle.PRIMARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        ColumnLayout inner = new ColumnLayout("confirm_inner", 12, List.of(
                new LabelNode("confirm_title", title, false, true),
                prompt,
                row1,
                row2));
        // Only the card is returned; the caller hands it to the overlay.
        return CardContainer.of("confirm_card", inner);
    }

    /**
     * Simple cancel/ok confirm card with a title and a word-wrapped body.
     */
    private GuiComponent buildSimpleModal(Component title, Component body,
                                          Component cancelLabel, Runnable onCancel,
                                          Component okLabel, Runnable onOk) {
        // Same wrapped-prompt setup as the confirm body, fed with the body text.
        WordWrappedSectionsNode prompt = new WordWrappedSectionsNode(
                "simple_prompt", List.of(body), 0, 8, 0xFFFFFF);
        prompt.withConstraints(LayoutConstraints.builder().grow(1f).build());

        // Cancel and ok share the row equally, cancel on the left in secondary style.
        RowLayout buttons = new RowLayout("simple_buttons", 8, List.of(
                btn("cancel", cancelLabel, onCancel, ActionDescriptor.ActionStyle.SECONDARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build()),
                btn("ok", okLabel, onOk, ActionDescriptor.ActionStyle.PRIMARY)
                        .withConstraints(LayoutConstraints.builder().grow(1f).build())));

        ColumnLayout inner = new ColumnLayout("simple_inner", 12, List.of(
                new LabelNode("simple_title", title, false, true),
                prompt,
                buttons));
        // Returned card is shown by the caller; the callbacks decide whether the modal is popped.
        return CardContainer.of("simple_card", inner);
    }

    /**
     * Only shortens the ButtonNode constructor call for the builders above.
     */
    private static ButtonNode btn(String id, Component label, Runnable onClick, ActionDescriptor.ActionStyle style) {
        return new ButtonNode(id, label, onClick, style);
    }
}
