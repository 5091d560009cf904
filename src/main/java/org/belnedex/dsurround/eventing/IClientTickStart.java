package org.belnedex.dsurround.eventing;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised at the start of every client tick.
@FunctionalInterface
public interface IClientTickStart {

    IPhasedEvent<IClientTickStart> EVENT = EventingFactory.createPrioritizedEvent((final List<IClientTickStart> handlers) -> (client) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onTickStart(client);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IClientTickStart", handler, t);
            }
        }
    });

    void onTickStart(Minecraft client);
}
