// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: only the members build_dim calls.
package net.minecraft.world.entity.player;

/** What a player may do (set from the game mode). */
public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
