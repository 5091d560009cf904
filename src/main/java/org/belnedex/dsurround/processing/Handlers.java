package org.belnedex.dsurround.processing;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.belnedex.dsurround.eventing.IClientDisconnect;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.eventing.ICollectDiagnostics;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.system.ITickCount;
import org.belnedex.dsurround.profiling.HandlerTicks;

/// Builds the client handlers and drives them: ticks them with the player (timing each for a profile recording),
/// tells them when the player enters and leaves a level, and gathers their diagnostics.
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
        final long tick = ContainerManager.resolve(ITickCount.class).getTickCount();
        for (final var handler : this.handlers) {
            // Each handler's time goes to a profile recording while one runs.
            final long start = HandlerTicks.isRecording() ? System.nanoTime() : 0L;
            boolean ran = false;
            // One failing handler doesn't keep the others from their tick.
            try {
                handler.process(player);
                ran = true;
            } catch (final Throwable t) {
                this.logger.error(t, "Handler %s failed", handler);
            }
            if (start != 0L)
                HandlerTicks.ticked(tick, handler.toString(), System.nanoTime() - start, ran);
        }
    }

    private void disconnect(final Minecraft client) {
        if (this.connected) {
            this.connected = false;
            this.handlers.forEach(AbstractClientHandler::onDisconnect);
        }
    }
}
