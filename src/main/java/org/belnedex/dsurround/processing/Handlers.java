package org.belnedex.dsurround.processing;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.belnedex.dsurround.eventing.IClientDisconnect;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.eventing.ICollectDiagnostics;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.logging.IModLog;

/// Builds the client handlers and drives them: ticks them with the player, tells them when the player
/// enters and leaves a level, and gathers their diagnostics.
public final class Handlers {

    private final List<AbstractClientHandler> handlers;
    private final IModLog logger;
    private boolean connected;

    public Handlers(final List<Class<? extends AbstractClientHandler>> types, final IModLog logger) {
        // Built at once: their constructors register their events.
        this.handlers = types.stream().<AbstractClientHandler>map(ContainerManager::resolve).toList();
        this.logger = logger;
        IClientTickEnd.EVENT.register(this::tick);
        IClientDisconnect.EVENT.register(this::disconnect);
        ICollectDiagnostics.EVENT.register(event -> this.handlers.forEach(handler -> handler.gatherDiagnostics(event)));
    }

    private void tick(final Minecraft client) {
        final var player = client.player;
        if (player == null || client.level == null)
            return;
        if (!this.connected) {
            this.connected = true;
            this.handlers.forEach(AbstractClientHandler::onConnect);
        }
        for (final var handler : this.handlers) {
            // One failing handler doesn't keep the others from their tick.
            try {
                handler.process(player);
            } catch (final Throwable t) {
                this.logger.error(t, "Handler %s failed", handler);
            }
        }
    }

    private void disconnect(final Minecraft client) {
        if (this.connected) {
            this.connected = false;
            this.handlers.forEach(AbstractClientHandler::onDisconnect);
        }
    }
}
