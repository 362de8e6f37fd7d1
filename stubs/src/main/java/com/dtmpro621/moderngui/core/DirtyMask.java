// Stand-in for ModernGUI's com.dtmpro621.moderngui.core.DirtyMask: only the members build_dim calls.
package com.dtmpro621.moderngui.core;

/** What a screen must redo: STRUCTURE composes the tree again, PAINT only asks for another frame. */
public enum DirtyMask {
    STRUCTURE,
    PAINT
}
