// Stand-in for ModernGUI's com.dtmpro621.moderngui.principle.InformationRegion: only the members build_dim calls.
package com.dtmpro621.moderngui.principle;

/** Which region a layout belongs to; SECONDARY rows are drawn on a tinted strip. */
public enum InformationRegion {
    PRIMARY,
    SECONDARY
}
