// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.layout.FillColumnLayout: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.layout;

import com.dtmpro621.moderngui.framework.core.GuiComponent;

/** Factory of screen shells: a padded box whose child fills the whole area. */
public final class FillColumnLayout {
    private FillColumnLayout() {
    }

    public static GuiComponent shell(String id, GuiComponent body) {
        CardContainer shell = new CardContainer(id, null, body, false);
        shell.withConstraints(LayoutConstraints.builder().grow(1f).build());
        return shell;
    }
}
