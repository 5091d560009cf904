package org.belnedex.dsurround.eventing;

import java.util.List;

import it.unimi.dsi.fastutil.longs.LongCollection;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised once a tick with the packed positions of the blocks that changed in the client's level since the last time.
@FunctionalInterface
public interface IBlockUpdates {

    IPhasedEvent<IBlockUpdates> EVENT = EventingFactory.createPrioritizedEvent((final List<IBlockUpdates> handlers) -> (positions) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onBlockUpdates(positions);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IBlockUpdates", handler, t);
            }
        }
    });

    void onBlockUpdates(LongCollection positions);
}
