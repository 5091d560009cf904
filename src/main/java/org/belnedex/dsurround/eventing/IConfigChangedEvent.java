package org.belnedex.dsurround.eventing;

import java.util.List;

import org.belnedex.dsurround.Configuration;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised after the configuration was changed and saved.
@FunctionalInterface
public interface IConfigChangedEvent {

    IPhasedEvent<IConfigChangedEvent> EVENT = EventingFactory.createPrioritizedEvent((final List<IConfigChangedEvent> handlers) -> (config) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onChange(config);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IConfigChangedEvent", handler, t);
            }
        }
    });

    void onChange(Configuration config);
}
