package org.belnedex.dsurround.eventing;

import java.util.List;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;
import org.belnedex.dsurround.lib.resources.ResourceUtilities;

/// Raised after the client's resources were reloaded, and after the tags arrived when the player joins a level.
@FunctionalInterface
public interface IReloadEvent {

    /// What was reloaded.
    enum Scope {
        /// The resource packs, tags included.
        RESOURCES,
        /// Only the tags.
        TAGS
    }

    IPhasedEvent<IReloadEvent> EVENT = EventingFactory.createPrioritizedEvent((final List<IReloadEvent> handlers) -> (resources, scope) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onResourceReload(resources, scope);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IReloadEvent", handler, t);
            }
        }
    });

    void onResourceReload(ResourceUtilities resources, Scope scope);
}
