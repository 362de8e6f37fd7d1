// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: only the members build_dim calls.
package net.minecraft.world.entity.player;

/** What a player may do (set from the game mode). */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public float getWalkingSpeed() {
        return walkingSpeed;
    }
}
