// Stand-in for ModernGUI's com.dtmpro621.moderngui.framework.event.HitTarget: only the members build_dim calls.
package com.dtmpro621.moderngui.framework.event;

import com.dtmpro621.moderngui.framework.core.GuiComponent;

/** A component found under the mouse by hitTest. */
public record HitTarget(GuiComponent component, int zIndex) {
}
