// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes: only the members build_dim calls.
package net.minecraft.util.datafix;

/** Kinds of saved data that the game can upgrade; the stand-in does no upgrading. */
public enum DataFixTypes {
    LEVEL,
    PLAYER,
    STRUCTURE,
    SAVED_DATA_FORCED_CHUNKS
}
