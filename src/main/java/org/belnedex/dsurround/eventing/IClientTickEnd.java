package org.belnedex.dsurround.eventing;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised at the end of every client tick.
@FunctionalInterface
public interface IClientTickEnd {

    IPhasedEvent<IClientTickEnd> EVENT = EventingFactory.createPrioritizedEvent((final List<IClientTickEnd> handlers) -> (client) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onTickEnd(client);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IClientTickEnd", handler, t);
            }
        }
    });

    void onTickEnd(Minecraft client);
}
