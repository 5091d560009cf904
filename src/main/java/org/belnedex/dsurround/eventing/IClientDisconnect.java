package org.belnedex.dsurround.eventing;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised when the player leaves the world.
@FunctionalInterface
public interface IClientDisconnect {

    IPhasedEvent<IClientDisconnect> EVENT = EventingFactory.createPrioritizedEvent((final List<IClientDisconnect> handlers) -> (client) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onDisconnect(client);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IClientDisconnect", handler, t);
            }
        }
    });

    void onDisconnect(Minecraft client);
}
