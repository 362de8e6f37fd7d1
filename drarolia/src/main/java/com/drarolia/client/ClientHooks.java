package com.drarolia.client;

import com.drarolia.network.PlotAdminSnapshot;
import com.drarolia.network.PlotGuiSnapshot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Client side of the plot payloads: opens the plot screens and keeps the schematic exports folder.
 * Only referenced from client-bound handlers and client screens.
 */
public final class ClientHooks {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private ClientHooks() {
    }

    /** Opens the plot GUI for a snapshot sent by {@code /plot}. */
    public static void openPlotGui(PlotGuiSnapshot snapshot) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player and a level the client is not in a world, so the snapshot is dropped
        // and no screen opens.
        if (mc.player == null || mc.level == null) {
            return;
        }
        mc.setScreen(new PlotShellScreen(snapshot));
    }

    /**
     * Shows an admin snapshot: an open admin screen takes it in place; right after an admin teleport the
     * pending refresh replies are dropped; otherwise a new admin screen opens.
     */
    public static void openPlotAdminGui(PlotAdminSnapshot snapshot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        // An open admin screen takes the snapshot in place, so its drafts, focus and popups
        // survive the refresh.
        if (mc.screen instanceof PlotAdminShellScreen admin) {
            admin.applyIncomingSnapshot(snapshot);
        } else if (!PlotAdminShellScreen.consumeSuppressIncomingOpen()) {
            mc.setScreen(new PlotAdminShellScreen(snapshot));
        }
    }

    /** Writes a schematic the server sent (gzip NBT, unchanged) into the exports folder. */
    public static void savePlotExport(String filename, byte[] nbtGzip) {
        // Only the last path element of the server-sent name is kept, so "a/b.nbt" is written as
        // "b.nbt" directly in the exports folder.
        String name = Path.of(filename).getFileName().toString();
        try {
            Path dir = Files.createDirectories(exportsDir());
            Files.write(dir.resolve(name), nbtGzip);
        } catch (IOException e) {
            // The player can be null here, so the failure message is shown only when there is one
            // to show it to.
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(
                        Component.translatable("build_dim.gui.export_write_failed", name), false);
            }
            return;
        }
        // A plot screen that is already open re-reads the folder so the new file shows up without
        // reopening.
        if (Minecraft.getInstance().screen instanceof PlotShellScreen shell) {
            shell.schematicTable().refreshEntries();
            shell.markDataChanged();
        }
    }

    /** Opens the exports folder in the system file browser, creating it first. */
    public static void openExportsFolder() {
        try {
            Util.getPlatform().openPath(Files.createDirectories(exportsDir()));
        } catch (IOException e) {
            // Nothing to open.
        }
    }

    /** The {@code .nbt} files of the exports folder, newest first; empty when there is no folder. */
    public static List<Path> listExportNbtFiles() {
        Path dir = exportsDir();
        // A missing folder yields an empty list rather than being created.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files
                    .filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".nbt"))
                    .map(Path::toAbsolutePath)
                    .sorted(Comparator.comparingLong(ClientHooks::modifiedMillis).reversed())
                    .toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    private static Path exportsDir() {
        return FMLPaths.GAMEDIR.get().resolve("build_dim").resolve("exports");
    }

    private static long modifiedMillis(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            // A fallback of 0 puts unreadable files at the end of the newest-first list.
            return 0L;
        }
    }
}
