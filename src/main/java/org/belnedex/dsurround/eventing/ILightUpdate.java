package org.belnedex.dsurround.eventing;

import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;

import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised when the light of a section of the client's level changed.
@FunctionalInterface
public interface ILightUpdate {

    IPhasedEvent<ILightUpdate> EVENT = EventingFactory.createPrioritizedEvent((final List<ILightUpdate> handlers) -> (layer, sectionPos) -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.onLightUpdate(layer, sectionPos);
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("ILightUpdate", handler, t);
            }
        }
    });

    void onLightUpdate(LightLayer layer, SectionPos sectionPos);
}
