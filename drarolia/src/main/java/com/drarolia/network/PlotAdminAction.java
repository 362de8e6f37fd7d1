package com.drarolia.network;

/**
 * Operator actions of the plot admin GUI. The ordinal travels in {@link PlotAdminActionPayload},
 * so new constants are only ever appended.
 */
public enum PlotAdminAction {
    REFRESH,
    APPLY_GRID,
    APPLY_STRIDE,
    TELEPORT,
    CLEAR_OWNERSHIP,
    FORCE_REGEN,
    REGEN_UNCLAIMED,
    GAP_TELEPORT,
    GAP_REGEN
}
