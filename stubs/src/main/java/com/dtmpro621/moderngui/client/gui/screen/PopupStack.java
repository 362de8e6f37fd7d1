// Stand-in for ModernGUI's popup stack of client.gui.screen.ModernScreen (old generation; returned by popups(), the
// code never names the type): only the members build_dim calls.
package com.dtmpro621.moderngui.client.gui.screen;

import com.dtmpro621.moderngui.client.gui.widget.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Popups over an old-generation screen; the top one takes the clicks. */
public final class PopupStack {
    private final List<Widget> stack = new ArrayList<>();

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** Opens a popup; the flag (modal) is accepted, every popup is modal in the stand-in. */
    public void open(Widget popup, boolean modal) {
        stack.add(popup);
    }

    public void closeTop() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
    }

    public void closeAll() {
        stack.clear();
    }

    public Widget top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public List<Widget> all() {
        return Collections.unmodifiableList(stack);
    }
}
