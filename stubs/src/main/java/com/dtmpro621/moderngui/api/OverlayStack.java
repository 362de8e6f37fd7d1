// Stand-in for ModernGUI's modal overlay stack of api.ModernScreen (returned by overlays() and overlay(); the code
// never names the type): only the members build_dim calls, for both the newest and the framework modal calls.
package com.dtmpro621.moderngui.api;

import com.dtmpro621.moderngui.core.UiNode;
import com.dtmpro621.moderngui.framework.core.GuiComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Modals over a screen's tree; the top one takes all clicks. */
public final class OverlayStack {
    /** One open modal; {@code onDismiss} (may be null) runs when the user dismisses it with Esc. */
    public record Modal(String id, UiNode body, Runnable onDismiss) {
    }

    private final ModernScreen screen;
    private final List<Modal> stack = new ArrayList<>();

    OverlayStack(ModernScreen screen) {
        this.screen = screen;
    }

    public boolean hasModal() {
        return !stack.isEmpty();
    }

    /** The top modal, or null. */
    public Modal top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public List<Modal> modals() {
        return Collections.unmodifiableList(stack);
    }

    public void push(String id, UiNode body, Runnable onDismiss) {
        stack.add(new Modal(id, body, onDismiss));
        screen.modalOpened();
    }

    /** Framework call; the last flag is accepted and not used (every modal blocks). */
    public void showBlockingModal(String id, GuiComponent body, Runnable onDismiss, boolean flag) {
        push(id, body, onDismiss);
    }

    /** Removes the top modal without running its dismiss action. */
    public void closeTopModal() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
    }

    public void pop() {
        closeTopModal();
    }

    /** User dismissal (Esc): runs the top modal's dismiss action, then removes it if it is still on top. */
    public void dismissTop() {
        Modal top = top();
        if (top == null) {
            return;
        }
        if (top.onDismiss() != null) {
            top.onDismiss().run();
        }
        if (top() == top) {
            closeTopModal();
        }
    }
}
