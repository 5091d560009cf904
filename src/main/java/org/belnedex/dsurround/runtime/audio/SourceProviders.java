package org.belnedex.dsurround.runtime.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.logging.LogThrottle;

/// The sound queue: the registered providers' due work, run once a frame of the enhanced sound processor.
public final class SourceProviders {

    private static final List<ISourceProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    private static final LogThrottle<Object> ERRORS = LogThrottle.firstN(Library.LOGGER, "sound queue errors", null, 10);

    private SourceProviders() {
    }

    public static void register(final ISourceProvider provider) {
        PROVIDERS.add(provider);
    }

    /// Runs the work due of every provider; a failing piece is logged and the rest still run.
    static void runDue() {
        for (final var provider : PROVIDERS)
            provider.forEachDue(work -> {
                try {
                    work.call();
                } catch (final Throwable t) {
                    ERRORS.error(t, "Unable to update the effects of a sound");
                }
            });
    }
}
