package org.belnedex.dsurround.eventing;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/// Raised while the level is drawn. Handlers registered under a stage draw at that point of the frame; the
/// others draw after the level's translucent parts.
@FunctionalInterface
public interface IWorldRender {

    /// Where the clouds are drawn.
    Identifier CLOUDS = Constants.asId("clouds");
    /// After the translucent terrain, before the weather.
    Identifier GROUND_FOG = Constants.asId("ground_fog");
    /// Where the rain and snow are drawn.
    Identifier WEATHER = Constants.asId("weather");
    /// After the translucent terrain.
    Identifier WINDOW_FROST = Constants.asId("window_frost");

    IPhasedEvent<IWorldRender> EVENT = EventingFactory.createPrioritizedEvent((final List<IWorldRender> handlers) -> () -> {
        for (final var handler : handlers) {
            // A failing handler is reported and the ones after it still run.
            try {
                handler.render();
            } catch (final Throwable t) {
                EventingFactory.handlerFailed("IWorldRender", handler, t);
            }
        }
    });

    void render();
}
