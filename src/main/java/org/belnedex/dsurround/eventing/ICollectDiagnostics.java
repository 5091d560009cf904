package org.belnedex.dsurround.eventing;

import java.util.List;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised to gather the diagnostics lines of the mod's systems.
@FunctionalInterface
public interface ICollectDiagnostics {

    IPhasedEvent<ICollectDiagnostics> EVENT = EventingFactory.createPrioritizedEvent((final List<ICollectDiagnostics> handlers) -> (event) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onCollect(event);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("ICollectDiagnostics", handler, t);
            }
        }
    });

    void onCollect(CollectDiagnosticsEvent event);
}
