/*
 * Checks DraroLiaInventoryRules.decide on all four combinations of its two boolean inputs, and
 * XpMath.totalXp against the three bands of the level curve.
 */
package com.drarolia.plot.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarolia.plot.inventory.DraroLiaInventoryRules.Action;

import org.junit.jupiter.api.Test;

/** The swap's decision table and the experience arithmetic it stashes with. */
class InventoryRulesTest {

    @Test
    void decideNeverOverwritesAStash() {
        // Whenever the second argument is true, the result never includes a snapshot, so a stash
        // that already exists is not replaced.
        assertEquals(Action.SNAPSHOT_AND_CLEAR, DraroLiaInventoryRules.decide(true, false));
        assertEquals(Action.CLEAR_ONLY, DraroLiaInventoryRules.decide(true, true));
        assertEquals(Action.CLEAR_AND_RESTORE, DraroLiaInventoryRules.decide(false, true));
        assertEquals(Action.NONE, DraroLiaInventoryRules.decide(false, false));
    }

    @Test
    void totalXpFollowsTheLevelCurveInEachBand() {
        assertEquals(0, XpMath.totalXp(0, 0.0F, 7));
        assertEquals(352, XpMath.totalXp(16, 0.0F, 42));
        assertEquals(394, XpMath.totalXp(17, 0.0F, 47));
        assertEquals(1395, XpMath.totalXp(30, 0.0F, 112));
        assertEquals(1628, XpMath.totalXp(32, 0.0F, 130));
        // Levels 0 to 4 need 7 + 9 + 11 + 13 + 15 = 55 points. Half of the 17 needed for the next
        // level is 8.5, which rounds to 9.
        assertEquals(55 + 9, XpMath.totalXp(5, 0.5F, 17), "progress counts as rounded points");
        for (int level = 0; level < 40; level++) {
            // Cost of one level: 7 + 2L below 15, 37 + 5(L - 15) from 15, 112 + 9(L - 30) from 30.
            // For example, level 16 costs 37 + 5 = 42.
            int need = level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + 2 * level;
            assertEquals(need, XpMath.totalXp(level + 1, 0.0F, 0) - XpMath.totalXp(level, 0.0F, 0), "level " + level);
        }
    }
}
