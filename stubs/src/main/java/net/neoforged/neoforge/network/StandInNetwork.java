// Stand-in for NeoForge's payload network (connection + NetworkRegistry) between the one client and the server,
// plus a stand-in Velocity proxy that takes bungeecord:main payloads. Not a NeoForge class.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Carries registered payloads between the server and the one client: each payload is encoded with its
 * registered STREAM_CODEC into a RegistryFriendlyByteBuf, decoded again and handed to the handler of the
 * other side. A payload on {@code bungeecord:main} goes to the stand-in proxy instead.
 */
public final class StandInNetwork {
    /** The plugin channel a Velocity/Bungee proxy listens on. */
    public static final ResourceLocation PROXY_CHANNEL = ResourceLocation.fromNamespaceAndPath("bungeecord", "main");

    /** The server named in the last {@code Connect} the proxy took, or null. */
    public static volatile String lastProxyConnect;

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static volatile ServerPlayer clientPlayer;

    private StandInNetwork() {
    }

    /** Which way a payload travels. */
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    /** Records a payload type with its codec and handler (called by {@code PayloadRegistrar}). */
    public static <T extends CustomPacketPayload> void register(Direction direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version,
            boolean optional) {
        Map<ResourceLocation, Registration<?>> map = direction == Direction.TO_SERVER ? TO_SERVER : TO_CLIENT;
        if (map.putIfAbsent(type.id(), new Registration<>(codec, handler, version, optional)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered " + direction);
        }
    }

    /** Whether a payload id is registered for the given direction. */
    public static boolean isRegistered(Direction direction, ResourceLocation id) {
        return (direction == Direction.TO_SERVER ? TO_SERVER : TO_CLIENT).containsKey(id);
    }

    /** Sets which server player the one client plays as (null: no client). */
    public static void bindClient(ServerPlayer player) {
        clientPlayer = player;
    }

    /** The server player the client plays as, or null. */
    public static ServerPlayer boundClient() {
        ServerPlayer bound = clientPlayer;
        if (bound == null) {
            return null;
        }
        MinecraftServer server = MinecraftServer.current();
        if (server != null) {
            ServerPlayer live = server.getPlayerList().getPlayer(bound.getUUID());
            if (live != null) {
                return live;
            }
        }
        return bound;
    }

    /**
     * Sends a payload from the server to a player. A {@code bungeecord:main} payload is taken by the proxy;
     * other payloads reach the client only when {@code player} is the client's player.
     */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = TO_CLIENT.get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload " + id + " is not registered to be sent to clients");
        }
        if (id.equals(PROXY_CHANNEL)) {
            proxyReceive(player, registration.encode(payload, player.registryAccess()));
            return;
        }
        ServerPlayer bound = clientPlayer;
        if (bound == null || !bound.getUUID().equals(player.getUUID())) {
            return;
        }
        registration.receive(payload, player.registryAccess(), new Context(Minecraft.getInstance().player));
    }

    /** Sends a payload from the client to the server; the handler sees the client's server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = TO_SERVER.get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload " + id + " is not registered to be sent to the server");
        }
        ServerPlayer sender = boundClient();
        if (sender == null) {
            throw new IllegalStateException("No client is connected to send " + id);
        }
        registration.receive(payload, sender.registryAccess(), new Context(sender));
    }

    /** The stand-in Velocity proxy: reads the plugin message bytes and acts on {@code Connect <server>}. */
    private static void proxyReceive(ServerPlayer player, byte[] message) {
        String name = player.getGameProfile().getName();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            String subchannel = in.readUTF();
            if (!"Connect".equals(subchannel)) {
                System.out.println("[proxy] Ignored " + subchannel + " from " + name);
                return;
            }
            String server = in.readUTF();
            lastProxyConnect = server;
            System.out.println("[proxy] Connect " + name + " -> " + server);
        } catch (IOException e) {
            System.out.println("[proxy] Unreadable message from " + name + ": " + e);
        }
    }

    /** A registered payload type: its codec and handler. */
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version, boolean optional) {

        byte[] encode(CustomPacketPayload payload, RegistryAccess registries) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
            codec.encode(buf, cast(payload));
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return bytes;
        }

        void receive(CustomPacketPayload payload, RegistryAccess registries, IPayloadContext context) {
            byte[] bytes = encode(payload, registries);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), registries);
            T decoded = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes()
                        + " bytes unread after decoding");
            }
            handler.handle(decoded, context);
        }

        @SuppressWarnings("unchecked")
        private T cast(CustomPacketPayload payload) {
            return (T) payload;
        }
    }

    /** Handler context: the player, and work run at once (one game thread). */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
