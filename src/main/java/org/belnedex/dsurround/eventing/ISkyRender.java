package org.belnedex.dsurround.eventing;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.belnedex.dsurround.lib.events.EventingFactory;
import org.belnedex.dsurround.lib.events.IPhasedEvent;

/**
 * Raised during sky rendering. Handlers may draw additional sky elements.
 *
 * @see ISkyRenderInvoker
 */
@FunctionalInterface
public interface ISkyRender {

    /**
     * Dispatch goes through ISkyRenderInvoker.create, which calls every registered handler in list
     * order and reports a failing handler without stopping the ones after it.
     */
    IPhasedEvent<ISkyRender> EVENT = EventingFactory.createPrioritizedEvent(ISkyRenderInvoker::create);

    /**
     * @param viewRotation The view-rotation matrix used for sky rendering.
     * @param partialTick                Fractional progress through the current tick.
     * @param starBrightness             The current star brightness value.
     * @param rainBrightness             The current rain brightness value.
     * @param skyColor                   The current computed sky color (RGB).
     */
    void onRenderSky(Matrix4f viewRotation, float partialTick, float starBrightness, float rainBrightness, Vector3fc skyColor);
}
