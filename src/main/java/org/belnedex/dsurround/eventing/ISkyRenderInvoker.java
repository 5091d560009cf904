/*
 * Combines the registered handlers into one ISkyRender that passes the same arguments to each
 * handler in list order.
 */
package org.belnedex.dsurround.eventing;

import java.util.List;

import org.belnedex.dsurround.lib.events.EventingFactory;

/**
 * Adapter that fans {@link ISkyRender} events out to registered handlers.
 */
public final class ISkyRenderInvoker {

    private ISkyRenderInvoker() {
    }

    public static ISkyRender create(final List<ISkyRender> handlers) {
        // The list is copied to an array once, so later changes to the list do not reach this
        // invoker.
        final ISkyRender[] handlerArray = handlers.toArray(new ISkyRender[0]);
        return (viewRotation, partialTick, starBrightness, rainBrightness, skyColor) -> {
            for (final ISkyRender handler : handlerArray) {
                try {
                    handler.onRenderSky(viewRotation, partialTick, starBrightness, rainBrightness, skyColor);
                } catch (final Throwable t) {
                    // A failing handler is reported and the loop continues, so the remaining
                    // handlers still run.
                    EventingFactory.handlerFailed("ISkyRender", handler, t);
                }
            }
        };
    }
}
