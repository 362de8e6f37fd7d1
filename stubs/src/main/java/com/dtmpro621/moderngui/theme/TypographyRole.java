// Stand-in for ModernGUI's com.dtmpro621.moderngui.theme.TypographyRole: only the members build_dim calls.
package com.dtmpro621.moderngui.theme;

/** Text role of a label: META is secondary-coloured, SECTION is primary-coloured. */
public enum TypographyRole {
    META,
    SECTION
}
