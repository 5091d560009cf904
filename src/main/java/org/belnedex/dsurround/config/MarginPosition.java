package org.belnedex.dsurround.config;

import org.belnedex.dsurround.lib.config.ITranslatedEnum;

/**
 * The screen corner the compass and clock stack is anchored to.
 */
public enum MarginPosition implements ITranslatedEnum {
    TOP_LEFT("dsurround.config.marginPosition.top_left", -1, -1),
    BOTTOM_RIGHT("dsurround.config.marginPosition.bottom_right", 1, 1);

    private final String translationKey;
    private final int horizontal;
    private final int vertical;

    MarginPosition(final String translationKey, final int horizontal, final int vertical) {
        this.translationKey = translationKey;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public String translationKey() {
        return this.translationKey;
    }

    /**
     * Whether the widgets sit in a row rather than stacked; the corners stack them.
     */
    public boolean sideBySide() {
        return false;
    }

    /**
     * -1 for the left edge, 1 for the right edge.
     */
    public int horizontal() {
        return this.horizontal;
    }

    /**
     * -1 for the top edge, 1 for the bottom edge.
     */
    public int vertical() {
        return this.vertical;
    }
}
