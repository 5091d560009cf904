package org.belnedex.dsurround.lib.platform;

import net.minecraft.client.Minecraft;

import org.belnedex.dsurround.lib.logging.IModLog;

/// Ends the JVM of a development run once the game has shut down but something still
/// keeps the process alive.
public final class DevExit {

    private static final long GRACE_MILLIS = 2000L;

    /**
     * Written from any thread and read by the watcher thread, hence volatile.
     */
    private static volatile int exitCode;
    private static volatile boolean armed;

    private DevExit() {
    }

    /// The code the JVM is halted with.
    public static void setExitCode(final int code) {
        exitCode = code;
    }

    /// Watches for the current thread to die and then halts the JVM. Workers already running
    /// have [grace](#GRACE_MILLIS) to finish.
    ///
    /// Only arms on the client thread: a watcher on any other thread can't tell the game has
    /// stopped.
    public static synchronized void arm(final IModLog logger) {
        // A second call never starts a second watcher.
        if (armed) {
            return;
        }
        if (!Minecraft.getInstance().isSameThread()) {
            logger.info("Development run: the client is stopping off the render thread (%s), so the JVM is left to exit by itself",
                    Thread.currentThread().getName());
            return;
        }
        // Set only after the thread check, so a call from another thread can still arm later from
        // the client thread.
        armed = true;
        final var main = Thread.currentThread();
        final var watcher = new Thread(() -> {
            try {
                // Returns only once the client thread has ended.
                main.join();
                Thread.sleep(GRACE_MILLIS);
            } catch (final InterruptedException e) {
                return;
            }
            logger.info("Development run: the game has finished but the JVM is still running; ending it");
            // halt skips shutdown hooks, so whatever holds the JVM open can't block it.
            Runtime.getRuntime().halt(exitCode);
        }, "dsurround-dev-exit");
        // Daemon, so the watcher never keeps the JVM alive by itself.
        watcher.setDaemon(true);
        watcher.start();
    }
}
