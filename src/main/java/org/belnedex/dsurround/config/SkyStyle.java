package org.belnedex.dsurround.config;

import org.belnedex.dsurround.lib.config.ITranslatedEnum;

/**
 * How halos and rainbows are drawn in the sky: smooth, or blocky to match the game's square sun
 * and moon.
 */
public enum SkyStyle implements ITranslatedEnum {
    SMOOTH("dsurround.config.skyStyle.smooth"),
    BLOCKY("dsurround.config.skyStyle.blocky");

    private final String translationKey;

    SkyStyle(final String translationKey) {
        this.translationKey = translationKey;
    }

    @Override
    public String translationKey() {
        return this.translationKey;
    }
}
