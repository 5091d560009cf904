package org.belnedex.dsurround.eventing;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised when a chunk of the client's level has loaded.
@FunctionalInterface
public interface IChunkLoad {

    IPhasedEvent<IChunkLoad> EVENT = EventingFactory.createPrioritizedEvent((final List<IChunkLoad> handlers) -> (level, chunkPos) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onChunkLoad(level, chunkPos);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IChunkLoad", handler, t);
            }
        }
    });

    void onChunkLoad(ClientLevel level, ChunkPos chunkPos);
}
