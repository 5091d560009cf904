package org.belnedex.dsurround.effects;

import org.belnedex.dsurround.lib.logging.IModLog;

/**
 * Runs a draw that may fail. The first failure is logged and the draw stays off from then on, so a broken effect
 * costs one log entry instead of one per frame.
 */
public final class RenderFailSafe {

    private final String what;
    private final IModLog logger;
    private boolean failed;

    /**
     * @param what What the draw shows, for the log: "the rainbow", "lightning with a shader pack".
     */
    public RenderFailSafe(final String what, final IModLog logger) {
        this.what = what;
        this.logger = logger;
    }

    /**
     * Runs {@code draw}; once it has failed, or when it fails now, runs {@code onFail} instead.
     *
     * @return Whether {@code draw} ran to its end.
     */
    public boolean run(final Runnable draw, final Runnable onFail) {
        if (!this.failed) {
            try {
                draw.run();
                return true;
            } catch (final RuntimeException e) {
                this.failed = true;
                this.logger.error(e, "Unable to draw %s; it stays off until the game restarts", this.what);
            }
        }
        onFail.run();
        return false;
    }

    /** Whether a draw has failed. */
    public boolean isFailed() {
        return this.failed;
    }
}
