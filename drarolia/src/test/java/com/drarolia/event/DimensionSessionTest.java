/*
 * Follows the player into the build dimension through the plot screen and checks the waiting
 * notice, creative mode and the action-bar owner name, then has a second player visit and leave.
 * The other test changes only config flags and ticks, so the forced pull-in and the forced exit
 * both come from tick handling alone.
 */
package com.drarolia.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.TestWorld;
import com.drarolia.config.DraroLiaConfig;
import com.drarolia.plot.PlotDimensionKeys;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Creative inside the build dimension, the waiting notice, the owner's name, forced and disabled modes. */
class DimensionSessionTest {
    @RegisterExtension
    final TestWorld w = TestWorld.start();

    @Test
    void waitingPlayerIsToldThenLandsInCreativeAndActionBarNamesOwner() {
        // The budget is set far below the 65536 default, which slows preparation so the player is
        // still waiting when the notice comes, within 41 ticks.
        DraroLiaConfig.BLOCKS_PER_TICK.set(1024);
        w.tick(1);
        w.command("/plot");
        w.click("Teleport");
        w.tick(41);
        assertTrue(seen(w.player.receivedMessages(), "Still preparing your plot..."));
        w.tick(200);
        assertEquals(PlotDimensionKeys.BUILD, w.player.level().dimension());
        assertEquals(GameType.CREATIVE, w.player.gameMode.getGameModeForPlayer());
        // The owner sees "me" on the action bar, while the visitor Bob sees the owner's name,
        // Alex.
        assertTrue(seen(w.player.actionBarMessages(), "me"));

        ServerPlayer bob = w.server.getPlayerList().login("Bob", 0);
        bob.teleportTo(w.build(), w.player.getX(), w.player.getY(), w.player.getZ(), 0, 0);
        w.tick(1);
        assertTrue(seen(bob.actionBarMessages(), "Alex"));
        assertEquals(GameType.CREATIVE, bob.gameMode.getGameModeForPlayer());
        // Leaving the build dimension puts the visitor back in survival within one tick.
        bob.teleportTo(w.server.overworld(), 0.5, 64, 0.5, 0, 0);
        w.tick(1);
        assertEquals(GameType.SURVIVAL, bob.gameMode.getGameModeForPlayer());
    }

    @Test
    void forcedDimensionPullsPlayersInAndDisabledDimensionSendsThemOut() {
        // Forcing the dimension with an empty exit server pulls the player in within two ticks,
        // standing at Y 63 in creative.
        DraroLiaConfig.FORCE_THIS_DIMENSION.set(true);
        DraroLiaConfig.FORCE_EXIT_VELOCITY_SERVER.set("");
        w.tick(2);
        assertEquals(PlotDimensionKeys.BUILD, w.player.level().dimension());
        assertEquals(63, w.player.blockPosition().getY());
        assertEquals(GameType.CREATIVE, w.player.gameMode.getGameModeForPlayer());

        // Disabling the dimension sends the player to the overworld and back to survival on the
        // next tick.
        DraroLiaConfig.DIMENSION_ENABLED.set(false);
        w.tick(1);
        assertEquals(Level.OVERWORLD, w.player.level().dimension());
        assertEquals(GameType.SURVIVAL, w.player.gameMode.getGameModeForPlayer());
    }

    /**
     * Exact match, not substring, so the short "me" cannot match inside a longer line.
     */
    private static boolean seen(List<Component> lines, String text) {
        return lines.stream().anyMatch(c -> c.getString().equals(text));
    }
}
