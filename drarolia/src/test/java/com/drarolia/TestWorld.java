package com.drarolia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.drarolia.config.DraroLiaConfig;
import com.drarolia.plot.PlotDimensionKeys;
import com.drarolia.plot.PlotStore;

import com.dtmpro621.moderngui.api.ModernScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.StandInLoader;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Test harness: the mod loaded by the stand-in loader, a server on a temporary world and one operator player
 * whose client is joined. The grid is kept small (2 x 2 plots of one chunk) so that generation takes a few ticks.
 * A test class holds it as a {@code @RegisterExtension} field: each test gets a new world, closed after the test.
 */
public final class TestWorld implements AfterEachCallback {
    public final Path gameDir;
    public final Path worldDir;
    public MinecraftServer server;
    public ServerPlayer player;

    private TestWorld(Path gameDir) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("world");
    }

    public static TestWorld start() {
        try {
            // Each test gets its own temporary folder, so no world or config file carries over
            // between tests.
            TestWorld w = new TestWorld(Files.createTempDirectory("build_dim-test"));
            w.boot("Alex");
            return w;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void boot(String name) {
        // The two extra names are passed to the loader along with the mod.
        StandInLoader loader = StandInLoader.start(gameDir, DraroLiaMod.class, "curios", "cosmeticarmorreworked");
        server = loader.startServer(worldDir);
        // This runs on every boot, restart included, so the small grid holds on both servers.
        smallGrid();
        // Permission level 4 is operator. The admin tests rely on it, since a level 0 player is
        // refused.
        player = server.getPlayerList().login(name, 4);
        // Screens and payloads the server sends this player reach the shared client instance.
        Minecraft.getInstance().joinAs(player);
    }

    private static void smallGrid() {
        DraroLiaConfig.PLOTS_PER_ROW.set(2);
        DraroLiaConfig.PREBUILD_ROWS.set(2);
        DraroLiaConfig.PLOT_CHUNK_SIZE.set(1);
        DraroLiaConfig.GAP_CHUNK_SIZE.set(1);
    }

    public ServerLevel build() {
        return server.getLevel(PlotDimensionKeys.BUILD);
    }

    public PlotStore store() {
        return PlotStore.get(server.overworld());
    }

    /** Runs {@code n} server ticks, each followed by a client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Each server tick is followed by a client tick, so packets sent in that tick are
            // handled before the next one.
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    public void command(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public Object screen() {
        return Minecraft.getInstance().screen;
    }

    /** Clicks the button of the open screen whose label contains {@code text}, scrolling to it as a player would. */
    public void click(String text) {
        ((ModernScreen) Minecraft.getInstance().screen).clickButton(text);
    }

    /** Stops the server (saving the world) and starts a new one on the same folder; the player logs in again. */
    public void restart() {
        // The name is read before the stop. boot logs in a new player object, so references to the
        // old player go stale.
        String name = player.getGameProfile().getName();
        server.stop();
        boot(name);
    }

    public void close() {
        // The client instance is shared by all tests, so its screen is closed before the next
        // world starts.
        Minecraft.getInstance().setScreen(null);
        server.stop();
    }

    @Override
    public void afterEach(ExtensionContext context) {
        // This also runs when a test fails, so the server is always stopped.
        close();
    }
}
