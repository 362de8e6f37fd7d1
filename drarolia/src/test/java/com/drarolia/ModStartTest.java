/*
 * Boots the mod through the loader on the harness's game folder and checks four registrations: the
 * plot game-event subscriber, the client-to-server action payload, the server-to-client GUI
 * payload and the plot command root. It then edits the written server config and restarts on the
 * same world, so the value must be read back from disk.
 */
package com.drarolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.config.DraroLiaConfig;
import com.drarolia.event.PlotGameEvents;
import com.drarolia.network.PlotActionPayload;
import com.drarolia.network.PlotGuiPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.StandInLoader;
import net.neoforged.neoforge.network.StandInNetwork;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The loader starts the mod; the server config file is written, then read on the next start. */
class ModStartTest {
    @RegisterExtension
    final TestWorld w = TestWorld.start();

    @Test
    void modStartsWithConfigFilePayloadsAndEvents() throws Exception {
        StandInLoader loader = StandInLoader.start(w.gameDir, DraroLiaMod.class);
        assertTrue(loader.subscribers().contains(PlotGameEvents.class));
        assertTrue(StandInNetwork.isRegistered(StandInNetwork.Direction.TO_SERVER, PlotActionPayload.TYPE.id()));
        assertTrue(StandInNetwork.isRegistered(StandInNetwork.Direction.TO_CLIENT, PlotGuiPayload.TYPE.id()));
        assertNotNull(w.server.getCommands().getDispatcher().getRoot().getChild("plot"));

        // The server config sits under the world folder rather than the game folder, so a restart
        // on the same world loads it again.
        Path file = w.worldDir.resolve("serverconfig/build_dim-server.toml");
        String toml = Files.readString(file);
        // The default must appear verbatim; otherwise the replace below would change nothing and
        // the final check would fail for the wrong reason.
        assertTrue(toml.contains("blocks_per_tick = 65536"), toml);
        Files.writeString(file, toml.replace("blocks_per_tick = 65536", "blocks_per_tick = 2048"));
        // restart stops the server, which saves, and boots again on the same folder, so the config
        // is loaded with the edited 2048.
        w.restart();
        assertEquals(2048, DraroLiaConfig.BLOCKS_PER_TICK.get());
    }
}
