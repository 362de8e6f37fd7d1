/*
 * Reads standard input line by line and runs each line against the in-process server and client,
 * as the logged-in player. Lines can tick the game, inspect and click screens, hold items, hit or
 * use blocks, log players in and out, or run slash commands. After each line, printNews prints any
 * chat, action bar and client messages not yet shown, using one counter per list. The game
 * directory is the first argument or "run"; a world that does not exist yet gets a starter kit.
 */
package com.drarolia.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.drarolia.DraroLiaMod;

import com.dtmpro621.moderngui.api.ModernScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.StandInLoader;

/**
 * The host's part in a console: starts the stand-in server on {@code run/world}, loads the mod, logs in one operator
 * and plays the lines of standard input as that player (see the README for the commands).
 */
public final class ConsoleHost {
    private final MinecraftServer server;
    private ServerPlayer player;
    /**
     * Number of messages already printed from each list. All three go back to 0 on login, because
     * the new player's lists start empty.
     */
    private int chatSeen;
    private int barSeen;
    private int clientSeen;

    private ConsoleHost(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        // Checked before the server starts, so the starter items below go only into a world that
        // did not exist before this run.
        boolean newWorld = !Files.exists(gameDir.resolve("world"));
        StandInLoader loader = StandInLoader.start(gameDir, DraroLiaMod.class, "curios", "cosmeticarmorreworked");
        ConsoleHost host = new ConsoleHost(loader.startServer(gameDir.resolve("world")));
        // Op level 4 lets the default player run admin commands.
        host.login("Alex", 4);
        if (newWorld) {
            host.player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
            host.player.getInventory().setItem(1, new ItemStack(Items.STICK, 12));
            host.player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.OAK_PLANKS, 32));
            host.player.giveExperiencePoints(120);
        }
        System.out.println("Ready. Player " + host.player.getGameProfile().getName() + " at " + host.where());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input, and then the server is stopped. Blank lines and lines
        // starting with # are skipped.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!host.run(line)) {
                    // "stop" has already stopped the server inside run, so main returns without
                    // stopping it again.
                    return;
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            host.printNews();
        }
        host.server.stop();
    }

    /** Runs one console line; false to quit. */
    private boolean run(String line) {
        String[] words = line.split("\\s+");
        // rest is everything after the first word, so "click Save layout" looks for the button
        // labelled "Save layout".
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "screen" -> printScreen();
            // modern() casts the current screen to ModernScreen, so this fails if some other
            // screen is open.
            case "click" -> System.out.println(modern().clickButton(rest) ? "clicked " + rest : "no button " + rest);
            case "clickat" -> screen().mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            // Each character is sent as its own typed key, in order.
            case "type" -> rest.chars().forEach(c -> screen().charTyped((char) c, 0));
            case "key" -> screen().keyPressed(Integer.parseInt(words[1]), 0, 0);
            case "hold" -> player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[1])), 64));
            // pos reads the x, y and z from words 1 to 3, so hit, use, place and block need all
            // three.
            case "hit" -> player.gameMode.leftClick(pos(words), Direction.UP);
            case "use", "place" -> player.gameMode.useItemOn(pos(words), Direction.UP);
            case "where" -> System.out.println(where());
            case "inv" -> printInventory();
            case "block" -> System.out.println(player.serverLevel().getBlockState(pos(words)).getBlock().getName().getString());
            // "login Bob op" gives op level 4; any other third word, or none, gives 0.
            case "login" -> login(words[1], words.length > 2 && words[2].equals("op") ? 4 : 0);
            case "logout" -> server.getPlayerList().logout(player);
            case "stop" -> {
                server.stop();
                return false;
            }
            default -> {
                if (!line.startsWith("/")) {
                    System.out.println("unknown: " + words[0]);
                } else {
                    // A line that starts with a slash runs as a command with the current player's
                    // command source.
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                }
            }
        }
        return true;
    }

    private void login(String name, int opLevel) {
        player = server.getPlayerList().login(name, opLevel);
        Minecraft.getInstance().joinAs(player);
        // Chained assignment sets all three counters to 0.
        chatSeen = barSeen = clientSeen = 0;
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Each tick runs the server, then the client, then renders the open screen, so screen
            // state follows what the tick changed.
            server.tickServer();
            Minecraft.getInstance().tick();
            if (screen() != null) {
                screen().render(new GuiGraphics(), 0, 0, 0);
            }
        }
    }

    private String where() {
        return player.level().dimension().location() + " " + player.blockPosition().toShortString() + " "
                + player.gameMode.getGameModeForPlayer().getName();
    }

    private void printInventory() {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                // Only non-empty slots are printed, each with its registry id.
                System.out.println("slot " + i + ": " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }
        System.out.println("level " + player.experienceLevel + ", progress " + player.experienceProgress);
    }

    private void printScreen() {
        if (Minecraft.getInstance().screen == null) {
            System.out.println("no screen");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        // Rendering into a new GuiGraphics collects the text drawn in this frame, which is then
        // printed.
        screen().render(graphics, 0, 0, 0);
        System.out.println(screen().getClass().getSimpleName() + ": " + String.join(" | ", graphics.drawnText()));
        if (screen() instanceof ModernScreen modern) {
            System.out.println("buttons: " + String.join(" | ", modern.buttonLabels()));
        }
    }

    /** Prints what the player saw since the last line: chat, action bar and client messages. */
    private void printNews() {
        chatSeen = print("chat", player.receivedMessages(), chatSeen);
        barSeen = print("action bar", player.actionBarMessages(), barSeen);
        if (Minecraft.getInstance().player != null) {
            clientSeen = print("client", Minecraft.getInstance().player.receivedMessages(), clientSeen);
        }
    }

    private static int print(String what, List<Component> lines, int seen) {
        for (int i = seen; i < lines.size(); i++) {
            System.out.println("[" + what + "] " + lines.get(i).getString());
        }
        // The new count is the list size, so if a list gets shorter nothing is printed and the
        // count follows it down.
        return lines.size();
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static net.minecraft.client.gui.screens.Screen screen() {
        return Minecraft.getInstance().screen;
    }

    private static ModernScreen modern() {
        return (ModernScreen) screen();
    }
}
