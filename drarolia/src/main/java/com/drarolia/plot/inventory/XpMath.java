package com.drarolia.plot.inventory;

import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Experience as total points: computed from level and progress (the player's own total is not
 * reliable), cleared, and given back.
 */
public final class XpMath {

    private XpMath() {}

    /**
     * @param level the current level
     * @param progress progress towards the next level, 0..1
     * @param xpNeededForNextLevel points the current level needs
     * @return points for levels 0..level-1 plus the progress in points
     */
    public static int totalXp(int level, float progress, int xpNeededForNextLevel) {
        long l = Math.max(0, level);
        double points;
        if (l <= 16) {
            points = l * l + 6 * l;
        } else if (l <= 31) {
            points = 2.5 * l * l - 40.5 * l + 360;
        } else {
            points = 4.5 * l * l - 162.5 * l + 2220;
        }
        points += Math.round(progress * xpNeededForNextLevel);
        return (int) Math.min(Integer.MAX_VALUE, Math.round(points));
    }

    /** Sets level, progress and total to 0 and tells the client. */
    public static void clearExperience(ServerPlayer player) {
        player.experienceLevel = 0;
        player.experienceProgress = 0.0F;
        player.totalExperience = 0;
        player.connection.send(new ClientboundSetExperiencePacket(0.0F, 0, 0));
    }

    /** Clears, then gives back {@code xp} points. */
    public static void restoreExperience(ServerPlayer player, int xp) {
        clearExperience(player);
        if (xp > 0) {
            player.giveExperiencePoints(xp);
        }
        player.connection.send(new ClientboundSetExperiencePacket(
                player.experienceProgress, player.totalExperience, player.experienceLevel));
    }
}
