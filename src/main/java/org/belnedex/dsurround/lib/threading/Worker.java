package org.belnedex.dsurround.lib.threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/// Threads for the mod's background work.
public final class Worker {

    private Worker() {
    }

    /// Makes daemon threads named `dsurround-<name>-<n>`, so they never keep the game running.
    public static ThreadFactory threadFactory(final String name) {
        final var count = new AtomicInteger();
        return runnable -> {
            final var thread = new Thread(runnable, "dsurround-" + name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
