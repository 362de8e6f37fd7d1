package com.drarolia.network;

/**
 * Player actions of the plot GUI. The ordinal travels in {@link PlotActionPayload}, so new
 * constants are only ever appended.
 */
public enum PlotAction {
    TELEPORT,
    RESET,
    REMOVE,
    FLOOR_SET_INDEX,
    FLOOR_SAVE_PREF,
    FLOOR_APPLY_REGEN,
    CLEAR_ENTITIES,
    ADMIN_REGEN_UNCLAIMED,
    SAVE_LAYOUT,
    SET_HOME,
    FLOOR_REGEN_MODE,
    RESET_AIR,
    RESET_FLOOR,
    RESET_ALL
}
