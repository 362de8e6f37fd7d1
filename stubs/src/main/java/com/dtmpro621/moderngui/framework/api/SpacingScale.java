// Stand-in for ModernGUI's spacing scale returned by ModernScreenContext.spacing() (a type the code never names).
package com.dtmpro621.moderngui.framework.api;

/** Spacing steps in pixels. */
public record SpacingScale(int xs, int sm, int md, int lg) {
}
