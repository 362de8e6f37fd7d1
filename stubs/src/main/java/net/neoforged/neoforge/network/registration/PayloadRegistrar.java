// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: only what build_dim uses.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.StandInNetwork;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers play payloads (type, codec, handler) with {@link StandInNetwork}. */
public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** A registrar whose payloads the other side may lack. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    /** A payload the client sends to the server. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        StandInNetwork.register(StandInNetwork.Direction.TO_SERVER, type, codec, handler, version, optional);
        return this;
    }

    /** A payload the server sends to a client. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        StandInNetwork.register(StandInNetwork.Direction.TO_CLIENT, type, codec, handler, version, optional);
        return this;
    }
}
