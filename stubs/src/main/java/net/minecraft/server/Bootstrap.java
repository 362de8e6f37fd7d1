// Stand-in for Minecraft's net.minecraft.server.Bootstrap: only the members build_dim calls.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Makes sure every built-in block and item is registered before the first lookup by id. */
public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {
    }

    public static void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        Blocks.AIR.getClass();
        Items.AIR.getClass();
    }
}
