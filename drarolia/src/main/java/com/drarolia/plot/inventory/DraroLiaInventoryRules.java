package com.drarolia.plot.inventory;

/**
 * Decides what the inventory swap does when a player changes dimension, logs in or respawns.
 */
public final class DraroLiaInventoryRules {

    /** What to do with the live inventory and the stash. */
    public enum Action {
        /** Entering the build dimension with no stash: stash the survival inventory, then clear. */
        SNAPSHOT_AND_CLEAR,
        /** In the build dimension with a stash already kept (relog, respawn): clear, never overwrite it. */
        CLEAR_ONLY,
        /** Outside the build dimension with a stash: wipe the creative items and give the stash back. */
        CLEAR_AND_RESTORE,
        /** Outside the build dimension with nothing stashed. */
        NONE
    }

    private DraroLiaInventoryRules() {}

    /**
     * @param enteringBuild true when the player now is in the build dimension
     * @param hasPendingSnapshot true when the store holds a stash for the player
     * @return the action to take
     */
    public static Action decide(boolean enteringBuild, boolean hasPendingSnapshot) {
        if (enteringBuild) {
            return hasPendingSnapshot ? Action.CLEAR_ONLY : Action.SNAPSHOT_AND_CLEAR;
        }
        return hasPendingSnapshot ? Action.CLEAR_AND_RESTORE : Action.NONE;
    }
}
