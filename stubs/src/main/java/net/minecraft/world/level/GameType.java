// Stand-in for Minecraft's net.minecraft.world.level.GameType: only the members build_dim calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/** The game modes. */
public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    public static GameType byId(int id) {
        for (GameType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return SURVIVAL;
    }

    /** Sets the abilities this mode gives. */
    public void updatePlayerAbilities(Abilities abilities) {
        // Sets no invulnerable or mayBuild flags, unlike Minecraft, which also makes creative and
        // spectator invulnerable and sets mayBuild by mode.
        if (this == CREATIVE) {
            abilities.mayfly = true;
            abilities.instabuild = true;
        } else if (this == SPECTATOR) {
            abilities.mayfly = true;
            abilities.instabuild = false;
            abilities.flying = true;
        } else {
            abilities.mayfly = false;
            abilities.instabuild = false;
            abilities.flying = false;
        }
    }
}
