/*
 * Registers the mod's custom payloads with NeoForge and routes them. The three client-to-server
 * plot requests are handed to PlotGameplayService, the three server-to-client payloads open the
 * plot GUIs or save an export through ClientHooks, and the proxy Connect payload gets a receiver
 * that does nothing. Each real receiver defers its work to the game thread with enqueueWork.
 * register must be given the mod event bus during startup so that registerPayloads runs when
 * NeoForge fires RegisterPayloadHandlersEvent. The send helpers wrap payloads whose types are
 * registered there.
 */
package com.drarolia.network;

import com.drarolia.client.ClientHooks;
import com.drarolia.plot.PlotGameplayService;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class DraroLiaNetworking {

    private DraroLiaNetworking() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(DraroLiaNetworking::registerPayloads);
    }

    private static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // Every payload from this registrar is tagged with version "1", and changing it changes
        // what the other side must register to match.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                PlotActionPayload.TYPE,
                PlotActionPayload.STREAM_CODEC,
                DraroLiaNetworking::handlePlotAction);
        registrar.playToServer(
                PlotImportFloorPayload.TYPE,
                PlotImportFloorPayload.STREAM_CODEC,
                DraroLiaNetworking::handlePlotImportFloor);
        registrar.playToServer(
                PlotAdminActionPayload.TYPE,
                PlotAdminActionPayload.STREAM_CODEC,
                DraroLiaNetworking::handlePlotAdminAction);
        registrar.playToClient(
                PlotGuiPayload.TYPE,
                PlotGuiPayload.STREAM_CODEC,
                DraroLiaNetworking::handleOpenGui);
        registrar.playToClient(
                PlotAdminOpenPayload.TYPE,
                PlotAdminOpenPayload.STREAM_CODEC,
                DraroLiaNetworking::handleOpenAdminGui);
        registrar.playToClient(
                PlotExportPayload.TYPE,
                PlotExportPayload.STREAM_CODEC,
                DraroLiaNetworking::handlePlotExport);
        // Registered only so the proxy channel can be sent; the client ignores it.
        registrar.optional()
                .playToClient(
                        BungeeConnectPayload.TYPE,
                        BungeeConnectPayload.STREAM_CODEC,
                        (payload, ctx) -> {
                        });
    }

    private static void handlePlotAction(final PlotActionPayload payload, final IPayloadContext ctx) {
        // Payload handlers are invoked off the game thread, so the service call is queued onto the
        // server thread instead of touching world state here.
        ctx.enqueueWork(() -> {
            net.minecraft.world.entity.player.Player player = ctx.player();
            // The pattern check skips the call when the context holds no server player, so the
            // service only ever receives a ServerPlayer.
            if (player instanceof ServerPlayer sp) {
                PlotGameplayService.handleAction(sp, payload.actionOrdinal(), payload.extra());
            }
        });
    }

    private static void handlePlotImportFloor(final PlotImportFloorPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            var player = ctx.player();
            if (player instanceof ServerPlayer sp) {
                // The bytes are passed through unchanged, and any decoding of them happens inside
                // the service.
                PlotGameplayService.importSavedFloorFromBytes(sp, payload.nbtGzip());
            }
        });
    }

    private static void handlePlotAdminAction(final PlotAdminActionPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            net.minecraft.world.entity.player.Player player = ctx.player();
            if (player instanceof ServerPlayer sp) {
                // The four generic arguments a to d are forwarded untouched, and their meaning
                // depends on the action ordinal.
                PlotGameplayService.handleAdminAction(
                        sp,
                        payload.actionOrdinal(),
                        payload.a(),
                        payload.b(),
                        payload.c(),
                        payload.d());
            }
        });
    }

    private static void handleOpenGui(final PlotGuiPayload payload, final IPayloadContext ctx) {
        // Client-side receivers likewise queue onto the client thread before opening screens.
        ctx.enqueueWork(() -> ClientHooks.openPlotGui(payload.snapshot()));
    }

    private static void handlePlotExport(final PlotExportPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientHooks.savePlotExport(payload.filename(), payload.nbtGzip()));
    }

    private static void handleOpenAdminGui(final PlotAdminOpenPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientHooks.openPlotAdminGui(payload.snapshot()));
    }

    /**
     * Each send helper wraps its payload in a vanilla custom-payload packet and sends it on the
     * player's connection, where the codec registered above serializes it.
     */
    public static void sendOpenGui(ServerPlayer player, PlotGuiSnapshot snapshot) {
        player.connection.send(new ClientboundCustomPayloadPacket(new PlotGuiPayload(snapshot)));
    }

    public static void sendOpenAdminGui(ServerPlayer player, PlotAdminSnapshot snapshot) {
        player.connection.send(new ClientboundCustomPayloadPacket(new PlotAdminOpenPayload(snapshot)));
    }

    /**
     * The file name and bytes are delivered as given, and the client receiver hands them to
     * ClientHooks.savePlotExport.
     */
    public static void sendPlotExport(ServerPlayer player, String filename, byte[] nbtGzip) {
        player.connection.send(new ClientboundCustomPayloadPacket(new PlotExportPayload(filename, nbtGzip)));
    }
}
