/*
 * Three aurora style options, each holding only the translation key that its translationKey()
 * returns.
 */
package org.belnedex.dsurround.config;

import org.belnedex.dsurround.lib.config.ITranslatedEnum;

/**
 * Which aurora renderer runs.
 */
public enum AuroraStyle implements ITranslatedEnum {
    /**
     * Every key sits under dsurround.config.auroraStyle and ends in the constant's lower-case
     * name.
     */
    CLASSIC("dsurround.config.auroraStyle.classic"),
    REALISTIC("dsurround.config.auroraStyle.realistic"),
    CINEMATIC("dsurround.config.auroraStyle.cinematic");

    private final String translationKey;

    AuroraStyle(final String translationKey) {
        this.translationKey = translationKey;
    }

    @Override
    public String translationKey() {
        return this.translationKey;
    }
}
