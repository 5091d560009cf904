package org.belnedex.dsurround.runtime.weather;

/**
 * Tracks whether the rainbow is showing.
 */
public final class RainbowState {
    /**
     * False until set.
     */
    private boolean showing;

    public boolean isShowing() {
        return this.showing;
    }

    public void setShowing(final boolean showing) {
        this.showing = showing;
    }
}
