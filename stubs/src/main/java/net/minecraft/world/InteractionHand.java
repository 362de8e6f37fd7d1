// Stand-in for Minecraft's net.minecraft.world.InteractionHand: only the members build_dim calls.
package net.minecraft.world;

/** The hand a player uses. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
