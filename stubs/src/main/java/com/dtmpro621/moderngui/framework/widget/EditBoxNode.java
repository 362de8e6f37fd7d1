// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.widget.EditBoxNode: only the members build_dim calls.
// It is a newest-generation TextFieldNode, so the admin screen (PlotAdminShellScreen) can keep the fields
// PlotAdminViewFactory builds.
package com.dtmpro621.moderngui.framework.widget;

import com.dtmpro621.moderngui.framework.core.GuiContext;
import com.dtmpro621.moderngui.state.Observable;
import com.dtmpro621.moderngui.widget.TextFieldNode;

import net.minecraft.network.chat.Component;

/** Framework text field. */
public class EditBoxNode extends TextFieldNode {
    public EditBoxNode(String id, Component hint) {
        super(id, hint);
    }

    /** Stand-in addition: a field bound two-way to {@code value}. */
    public EditBoxNode(String id, Component hint, Observable<String> value) {
        super(id, hint, value);
    }

    public void setValue(GuiContext ctx, String value) {
        setText(value);
    }
}
