// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: only the members build_dim uses.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload it received. */
public interface IPayloadContext {
    /** On the server: the sender; on the client: the local player. */
    Player player();

    /** Runs the task on the game thread (the stand-in has one thread, so it runs at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
