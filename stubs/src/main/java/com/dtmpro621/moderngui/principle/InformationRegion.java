// Stand-in for ModernGUI's com.dtmpro621.moderngui.principle.InformationRegion: only the members build_dim calls.
package com.dtmpro621.moderngui.principle;

/** Which region a layout belongs to; the stand-in layouts accept it and draw every region alike. */
public enum InformationRegion {
    PRIMARY,
    SECONDARY
}
