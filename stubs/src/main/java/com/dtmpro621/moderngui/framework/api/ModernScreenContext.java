// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.api.ModernScreenContext: only the members build_dim calls.
// The core UiContext implements it, so a newest-generation screen can hand its context to framework factories.
package com.dtmpro621.moderngui.framework.api;

import com.dtmpro621.moderngui.framework.core.GuiContext;

/** The context a framework screen gives its compose code. */
public interface ModernScreenContext {
    SpacingScale spacing();

    GuiContext unwrap();
}
