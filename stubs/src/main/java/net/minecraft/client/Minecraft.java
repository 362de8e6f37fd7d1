// Stand-in for Minecraft's net.minecraft.client.Minecraft: only the members build_dim calls, plus host hooks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.StandInNetwork;

/**
 * The one game client of the JVM: its local player, level, connection and open screen. There is no window or
 * render loop; hosts drive it with {@link #joinAs(ServerPlayer)}, {@link #tick()} and the open screen's input
 * and render methods. The GUI is {@value #GUI_WIDTH}x{@value #GUI_HEIGHT} scaled pixels.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static Minecraft instance;

    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private ClientPacketListener connection;
    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The connection to the server, or null while not in a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Stand-in only: connects this client as {@code serverPlayer}. Binds the stand-in network to that player,
     * makes the local player (same UUID and name) and the client level of the player's dimension, and closes
     * any open screen.
     */
    public void joinAs(ServerPlayer serverPlayer) {
        setScreen(null);
        StandInNetwork.bindClient(serverPlayer);
        this.level = new ClientLevel(serverPlayer.level().dimension());
        this.player = new LocalPlayer(this.level, serverPlayer.getGameProfile(), serverPlayer.blockPosition());
        this.connection = new ClientPacketListener(this);
    }

    /**
     * Replaces the open screen: the old one gets {@code removed()}, the new one is initialised with the GUI size and
     * the font. {@code null} closes the screen.
     */
    public void setScreen(Screen newScreen) {
        // Null always just closes the screen here, while the game opens the title screen when
        // there is no level, or the death screen for a dead player.
        Screen old = this.screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: ticks the open screen. */
    public void tick() {
        if (this.screen != null) {
            this.screen.tick();
        }
    }
}
