/*
 * Exercises the operator map screen on the harness's 2 x 2 grid: the command opens it only for
 * operators, clicks on drawn cell and gap labels set the map selection, buttons run plot, gap and
 * grid actions, and confirm popups guard grid changes that remove plots. Results are read from the
 * store's queue, grid sizes and plot entries, and from the text drawn when the screen is rendered.
 * Helpers find drawn text or text fields by label, then click, scroll and type through the
 * screen's own input methods.
 */
package com.drarolia.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarolia.TestWorld;
import com.drarolia.client.PlotAdminShellScreen;
import com.drarolia.client.gui.admin.MapSelection;
import com.drarolia.network.PlotAdminAction;
import com.drarolia.network.PlotAdminActionPayload;
import com.drarolia.network.PlotAdminCell;
import com.dtmpro621.moderngui.api.ModernScreen;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.lwjgl.glfw.GLFW;

/** The /plot admin command and the admin screen's map, popups and actions (2 x 2 grid of one-chunk plots). */
class PlotAdminGuiTest {
    @RegisterExtension
    final TestWorld w = TestWorld.start();

    /**
     * The flag is read through a static call on the screen class, so it can outlive a test's world
     * and is drained before each test.
     */
    @BeforeEach
    void start() {
        while (PlotAdminShellScreen.consumeSuppressIncomingOpen()) {
            // an earlier test's admin teleport must not swallow this test's opens
        }
    }

    @Test
    void operatorOpensAdminMapAndOthersAreRefused() {
        w.store().claim(0, w.player.getUUID(), "Alex", PlotFloorPalette.DEFAULT_CLAIMED_KEY);
        w.tick(1);
        w.command("/plot admin");
        PlotAdminShellScreen screen = assertInstanceOf(PlotAdminShellScreen.class, w.screen());
        List<PlotAdminCell> cells = screen.snapshot().cells();
        // Two plots per row by two prebuilt rows gives four cells, labelled A1 through B2.
        assertEquals(4, cells.size());
        assertTrue(cells.get(0).claimed());
        assertTrue(cells.stream().anyMatch(PlotAdminCell::busy), "the first start queued the whole grid");
        String frame = frame();
        assertTrue(frame.contains("Claimed: 1 of 4") && frame.contains("A1") && frame.contains("B2"), frame);

        // Steve is joined as the client, so his /plot admin opens nothing, and the action payload
        // sent over his connection leaves plot 0 claimed.
        ServerPlayer steve = w.server.getPlayerList().login("Steve", 0);
        Minecraft.getInstance().joinAs(steve);
        w.server.getCommands().performPrefixedCommand(steve.createCommandSourceStack(), "/plot admin");
        assertNull(w.screen());
        // The action travels as its enum ordinal, followed by four zero fields.
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(
                new PlotAdminActionPayload(PlotAdminAction.CLEAR_OWNERSHIP.ordinal(), 0, 0, 0, 0)));
        assertTrue(w.store().plotIfPresent(0).claimed, "a non-operator's admin action is ignored");
    }

    @Test
    void mapSelectionDrivesPlotAndGapActions() {
        w.store().claim(0, w.player.getUUID(), "Alex", PlotFloorPalette.DEFAULT_CLAIMED_KEY);
        generateAll();
        w.command("/plot admin");
        // Selecting B1 shows plot index 1 as #1 in the info line.
        clickText("B1");
        assertTrue(frame().contains("B1  (#1)"));
        assertFalse(w.store().hasOrphanFootprintWipes());
        // The two toggles are read when Force regen queues: the job for index 1 carries
        // includeAir, and the gap option records wipes for the gaps beside the plot.
        press("Clear air too");
        press("Clear gap too");
        press("Force regen");
        assertTrue(w.store().queue().stream().anyMatch(j -> j.index == 1 && j.includeAir));
        assertTrue(w.store().hasOrphanFootprintWipes(), "clear-gap wipes the gaps beside the plot");

        // Clear owner acts on the selection, now A1, leaving it unclaimed.
        clickText("A1");
        assertTrue(frame().contains("Owner: Alex"));
        press("Clear owner");
        assertFalse(w.store().plotIfPresent(0).claimed);

        // The map draws the vertical gap as "|"; clicking it selects VerticalGap(0, 0), the gap
        // between A1 and B1.
        clickText("|");
        assertEquals(new MapSelection.VerticalGap(0, 0), admin().mapSelection());
        assertTrue(frame().contains("Gap between A1 and B1"));
        // Teleport from a gap selection moves the player into the build dimension and closes the
        // screen; the ten extra ticks check that it stays closed.
        press("Teleport");
        assertNull(w.screen(), "teleport closes the admin screen");
        assertEquals(PlotDimensionKeys.BUILD, w.player.level().dimension());
        w.tick(10);
        assertNull(w.screen(), "and it does not reopen");
    }

    @Test
    void applyGridWalksConfirmPopupsAndKeepsDraftsOnRefresh() {
        // Bob owns index 3, B2, so shrinking to one column removes both an unclaimed plot and a
        // claimed one.
        w.store().claim(3, UUID.randomUUID(), "Bob", PlotFloorPalette.DEFAULT_CLAIMED_KEY);
        w.command("/plot admin");
        PlotAdminShellScreen screen = admin();
        // "1-256" is the hint of the columns field; typing 1 changes the preview before anything
        // is applied.
        type("1-256", 0, "1");
        assertEquals(1, screen.previewPlotsWide(), "the map previews the typed column count");
        clickText("A1");
        var before = screen.snapshot();
        // Twelve ticks let a refresh arrive: the same screen object takes a new snapshot while the
        // typed draft and the A1 selection survive.
        w.tick(12);
        assertSame(screen, w.screen(), "the refresh updates the open screen");
        assertNotSame(before, screen.snapshot());
        assertEquals("1", screen.colsDraft().get());
        assertEquals(new MapSelection.Plot(0), screen.mapSelection());

        // Apply grid first asks about the unclaimed B1; Esc drops the whole flow, so the grid
        // stays at two per row.
        press("Apply grid");
        assertTrue(frame().contains("Remove plot B1"));
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertFalse(screen.overlays().hasModal(), "Esc closes the popup and drops the flow");
        assertEquals(2, w.store().effectivePlotsPerRow());

        // Yes to all unclaimed answers every unclaimed removal at once; the claimed B2 then needs
        // its own Yes, and only with both confirmations does the grid drop to one per row.
        press("Apply grid");
        press("Yes to all unclaimed");
        assertTrue(frame().contains("Remove claimed plot B2 (owner Bob)"));
        press("Yes");
        assertEquals(1, w.store().effectivePlotsPerRow(), "APPLY_GRID went with both confirm bits");
        assertEquals(1, screen.snapshot().plotsWide());
        // The removed plots are wiped as orphans, and the banner is already showing right after
        // Yes.
        assertTrue(frame().contains("Clearing old plots"), "the orphan banner shows while the wipe runs");
    }

    @Test
    void applyStrideRegenUnclaimedAndHelp() {
        generateAll();
        w.command("/plot admin");
        // Regen unclaimed asks first; confirming queues one job per unclaimed plot, four here
        // since none is claimed.
        press("Regen unclaimed");
        assertTrue(frame().contains("Regenerate every unclaimed plot?"));
        press("Regenerate");
        assertEquals(4, w.store().queue().size());
        generateAll();

        // "1-32" is the plot-size field in chunks; 2 doubles the one-chunk plots, and the
        // unclaimed confirmation alone suffices since nothing is claimed.
        type("1-32", 0, "2");
        press("Apply stride");
        press("Yes to all unclaimed");
        assertEquals(2, w.store().effectivePlotChunkSize(), "APPLY_STRIDE went with the unclaimed confirm bit");

        // "?" opens help as a popup that Esc closes.
        press("?");
        assertTrue(frame().contains("Plot admin help"));
        admin().keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertFalse(admin().overlays().hasModal());
    }

    /** Clicks a button of the screen (or its top popup), scrolling the controls column to it first. */
    private void press(String label) {
        // Fails the test with the label as the message when no button with that label is found.
        assertTrue(admin().clickButton(label), label);
    }

    private PlotAdminShellScreen admin() {
        return (PlotAdminShellScreen) w.screen();
    }

    private void generateAll() {
        // Ticks while a job is active or queued, up to 2000 ticks, then asserts that generation
        // finished, so a stuck queue fails here rather than in a later check.
        for (int i = 0; i < 2000 && (w.store().activeJob() != null || !w.store().queue().isEmpty()); i++) {
            w.tick(1);
        }
        assertTrue(w.store().queue().isEmpty() && w.store().activeJob() == null, "generation finished");
    }

    private List<GuiGraphics.DrawnText> drawn() {
        GuiGraphics g = new GuiGraphics();
        // Renders with the mouse outside the screen and collects each drawn text with its
        // position.
        admin().render(g, -1, -1, 0);
        return g.drawnTextAt();
    }

    private String frame() {
        return String.join("\n", drawn().stream().map(GuiGraphics.DrawnText::text).toList());
    }

    /** Clicks where the map drew {@code text} (a cell label, or "|" for a vertical gap). */
    private void clickText(String text) {
        // Clicks one pixel inside the first exact match; orElseThrow fails the test when the map
        // drew no such label.
        GuiGraphics.DrawnText t = drawn().stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
        admin().mouseClicked(t.x() + 1, t.y() + 1, 0);
    }

    /** Types {@code value} over the draft field with this hint (the n-th such), scrolling the controls to it. */
    private void type(String hint, int nth, String value) {
        PlotAdminShellScreen screen = admin();
        // Scrolls the controls column (mouse at three quarters of the width, halfway down) one
        // step at a time, up to 20 steps, until at least nth + 1 fields with this hint are
        // visible.
        for (int i = 0; i < 20 && fields(hint).size() <= nth; i++) {
            screen.mouseScrolled(screen.width * 3 / 4.0, screen.height / 2.0, 0, -1);
        }
        ModernScreen.VisibleButton f = fields(hint).get(nth);
        // The click focuses the field, and four backspaces clear an old value of up to four
        // characters before the new characters are typed.
        screen.mouseClicked(f.x(), f.y(), 0);
        for (int i = 0; i < 4; i++) {
            screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        for (char c : value.toCharArray()) {
            screen.charTyped(c, 0);
        }
    }

    private List<ModernScreen.VisibleButton> fields(String hint) {
        // Matches visible text fields whose label equals the hint exactly.
        return admin().visibleTextFields().stream().filter(f -> f.label().equals(hint)).toList();
    }
}
