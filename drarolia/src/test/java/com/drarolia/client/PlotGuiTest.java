/*
 * Drives the player's plot screen end to end: commands run as the harness player, buttons are
 * pressed through the open screen, and results are read from the plot store, chat messages and the
 * player's dimension. Helpers render the open screen into a recording graphics object to find
 * drawn text and where it sits, so clicks land on what the screen actually drew. Jobs that resets
 * or claims queue are waited out with a bounded tick loop before the next step.
 */
package com.drarolia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.TestWorld;
import com.drarolia.config.DraroLiaConfig;
import com.drarolia.plot.PlotDimensionKeys;
import com.drarolia.plot.PlotStore;
import com.dtmpro621.moderngui.api.ModernScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.StandInNetwork;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The /plot command, the plot screen's buttons, schematic files; the lang file. */
class PlotGuiTest {
    @RegisterExtension
    final TestWorld w = TestWorld.start();

    @Test
    void plotCommandOpensGuiOrRefusesOrSendsToProxy() {
        // Claiming index 0 straight in the store makes it show as A1 with a white concrete floor,
        // which the header line checks.
        w.store().claim(0, w.player.getUUID(), "Alex", "white_concrete");
        w.command("/plot");
        assertInstanceOf(PlotShellScreen.class, w.screen());
        assertTrue(frame().contains("Plot: A1 | Floor: White Concrete"), frame());

        // The screen is closed first, so the final assertNull shows that the refused and proxied
        // commands opened nothing.
        Minecraft.getInstance().setScreen(null);
        // With plots disabled, the command only answers in chat.
        DraroLiaConfig.PLOT_COMMAND_ENABLED.set(false);
        w.command("/plot");
        assertTrue(said("Plots are disabled"));
        DraroLiaConfig.PLOT_COMMAND_ENABLED.set(true);
        // With the dimension disabled, the command hands the player to the configured proxy
        // target; lastProxyConnect is reset first so a stale value cannot pass the check.
        DraroLiaConfig.DIMENSION_ENABLED.set(false);
        DraroLiaConfig.VELOCITY_TARGET_SERVER.set("build");
        StandInNetwork.lastProxyConnect = null;
        w.command("/plot");
        assertEquals("build", StandInNetwork.lastProxyConnect);
        // An empty target counts as not configured, so the command refuses in chat instead of
        // connecting.
        DraroLiaConfig.VELOCITY_TARGET_SERVER.set("");
        w.command("/plot");
        assertTrue(said("no velocity_target_server is configured"));
        assertNull(w.screen());
    }

    @Test
    void plotScreenButtonsReachTheServer() {
        w.tick(1);
        w.command("/plot");
        press("Teleport");
        assertTrue(said("Preparing your plot"));
        // Teleport only starts preparing the plot; the loop ticks until the player arrives and
        // stops after 200 ticks so that a plot that never finishes cannot hang the test.
        for (int i = 0; i < 200 && w.player.level().dimension() != PlotDimensionKeys.BUILD; i++) {
            w.tick(1);
        }
        idle();
        w.command("/plot");
        // The entry is read once before the clicks, and the later assertions on it pass only if
        // the store updates that same object in place.
        PlotStore.PlotEntry plot = w.store().plot(0);
        // The arrow steps the floor choice: the player's preference changes at once, but the
        // plot's floorKey changes only after Save material.
        clickText(">");
        assertEquals("orange_concrete", w.store().floorPreference(w.player.getUUID()));
        press("Save material");
        assertEquals("orange_concrete", plot.floorKey);
        // Custom and Default flip regenPrefersSavedLayout on the plot entry.
        press("Custom");
        assertTrue(plot.regenPrefersSavedLayout);
        press("Default");
        assertFalse(plot.regenPrefersSavedLayout);
        press("Set home");
        assertTrue(said("Set plot home"));
        press("Reset air");
        assertTrue(said("Queued air reset."));
        // Each queued reset is waited out before the next button, so the next action works on a
        // finished plot.
        idle();
        press("Clear drops");
        assertTrue(said("Cleared dropped items"));
        press("Reset floor");
        assertTrue(said("Queued floor reset."));
        idle();
        // The danger buttons appear only after Show danger, and Reset all needs the follow-up
        // Click again before it queues anything.
        press("Show danger");
        press("Reset all");
        assertFalse(said("Queued full plot reset."), "the first click only arms it");
        press("Click again");
        assertTrue(said("Queued full plot reset."));
        idle();
        press("Show danger");
        press("Remove plot");
        press("Click again");
        assertTrue(said("Plot removed."));
        // Removing the plot also sends the player back to the overworld.
        assertEquals(Level.OVERWORLD, w.player.level().dimension());
    }

    @Test
    void savedSchematicIsListedInCustomTabAndLoadsBack() throws Exception {
        w.store().claim(0, w.player.getUUID(), "Alex", "red_concrete");
        // Waits out any queued generation before the screen is opened and the schematic is saved.
        idle();
        w.command("/plot");
        press("Custom");
        // The Custom tab lists export files, and a fresh game folder has none.
        assertTrue(frame().contains("No files yet"), frame());
        press("Save schematic");
        List<Path> files = ClientHooks.listExportNbtFiles();
        assertEquals(1, files.size());
        // Exports are written to build_dim/exports in the game folder and named plot_A1_ plus a
        // suffix; the list shows the name without .nbt.
        assertEquals(w.gameDir.resolve("build_dim/exports").toAbsolutePath(), files.get(0).getParent());
        String stem = files.get(0).getFileName().toString().replace(".nbt", "");
        assertTrue(stem.startsWith("plot_A1_") && frame().contains("plot_A1_"), frame());
        clickText("Load");
        assertTrue(said("Loaded floor schematic."));

        // Three bytes that are not a valid NBT file make Load report failure in chat; an exception
        // here would fail the test.
        Files.write(files.get(0), new byte[] {1, 2, 3});
        clickText("Load");
        assertTrue(said("Could not read that floor file."));
    }

    @Test
    void screensShowEnglishAndBuildLevelComesFromDataPack() {
        // getLevel returns null when no level is registered under the build key, so a non-null
        // result shows the data pack's dimension was loaded.
        assertNotNull(w.build(), "build_dim:build made from data/build_dim/dimension/build.json");
        w.store().claim(0, w.player.getUUID(), "Alex", "red_concrete");
        w.command("/plot");
        press("Show danger");
        assertEnglish("Danger zone");
        press("Custom");
        assertEnglish("Load a saved schematic:");
        w.command("/plot admin");
        assertInstanceOf(PlotAdminShellScreen.class, w.screen());
        assertEnglish("Plot map");
    }

    /**
     * Requires the expected label to be drawn and no drawn text to keep a build_dim. prefix, which
     * is how a raw translation key would show if the lang file lacked the entry.
     */
    private void assertEnglish(String expected) {
        List<String> texts = drawn().stream().map(GuiGraphics.DrawnText::text).toList();
        assertTrue(texts.contains(expected), texts.toString());
        for (String text : texts) {
            assertFalse(text.contains("build_dim."), text);
        }
    }

    /**
     * Renders the open screen into a fresh GuiGraphics with the mouse outside the screen at -1,-1
     * and returns each text together with its drawn position.
     */
    private List<GuiGraphics.DrawnText> drawn() {
        GuiGraphics g = new GuiGraphics();
        ((ModernScreen) w.screen()).render(g, -1, -1, 0);
        return g.drawnTextAt();
    }

    private String frame() {
        return String.join("\n", drawn().stream().map(GuiGraphics.DrawnText::text).toList());
    }

    private void press(String label) {
        assertTrue(((ModernScreen) w.screen()).clickButton(label), label);
    }

    /**
     * Clicks one pixel inside the first text drawn exactly equal to text; orElseThrow fails the
     * test when nothing matches.
     */
    private void clickText(String text) {
        GuiGraphics.DrawnText t = drawn().stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
        ((ModernScreen) w.screen()).mouseClicked(t.x() + 1, t.y() + 1, 0);
    }

    /**
     * Substring match over every chat message received so far, so a message from an earlier step
     * still counts.
     */
    private boolean said(String text) {
        return w.player.receivedMessages().stream().anyMatch(c -> c.getString().contains(text));
    }

    /**
     * Ticks once, then keeps ticking while the store has an active job or a non-empty queue, up to
     * 2000 ticks.
     */
    private void idle() {
        w.tick(1);
        for (int i = 0; i < 2000 && (w.store().activeJob() != null || !w.store().queue().isEmpty()); i++) {
            w.tick(1);
        }
    }
}
