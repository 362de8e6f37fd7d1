// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload: only the members build_dim calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod's payload, sent inside a custom payload packet on its channel id. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel of a payload type. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
