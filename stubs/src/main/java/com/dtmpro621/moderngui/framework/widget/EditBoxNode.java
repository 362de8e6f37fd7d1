// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.widget.EditBoxNode: only the members build_dim calls.
// It is a newest-generation TextFieldNode, so the admin screen (PlotAdminShellScreen) can keep the fields
// PlotAdminViewFactory builds.
package com.dtmpro621.moderngui.framework.widget;

import com.dtmpro621.moderngui.widget.TextFieldNode;

import net.minecraft.network.chat.Component;

/** Framework text field. */
public class EditBoxNode extends TextFieldNode {
    public EditBoxNode(String id, Component hint) {
        super(id, hint);
    }
}
