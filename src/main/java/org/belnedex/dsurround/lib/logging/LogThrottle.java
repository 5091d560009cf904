package org.belnedex.dsurround.lib.logging;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/// Passes on only the first few errors of a kind, so a fault repeated every frame doesn't flood the log.
/// Errors are counted per key; the last one passed on says that further ones are dropped.
public final class LogThrottle<K> {

    private final IModLog logger;
    private final String what;
    private final int limit;
    private final Map<Object, Integer> counts = new HashMap<>();
    private final @Nullable K key;

    private LogThrottle(final IModLog logger, final String what, final @Nullable K key, final int limit) {
        this.logger = logger;
        this.what = what;
        this.key = key;
        this.limit = limit;
    }

    /// Passes on the first `limit` errors for `key` (null for one count over all errors).
    public static <K> LogThrottle<K> firstN(final IModLog logger, final String what, final @Nullable K key, final int limit) {
        return new LogThrottle<>(logger, what, key, limit);
    }

    public synchronized void error(final Throwable t, final String message, final Object... args) {
        final int seen = this.counts.merge(this.key == null ? this : this.key, 1, Integer::sum);
        if (seen > this.limit)
            return;
        this.logger.error(t, message, args);
        if (seen == this.limit)
            this.logger.warn("Further %s are not logged", this.what);
    }
}
