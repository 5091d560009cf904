/*
 * Aurora quality options, each holding a translation key plus a scale and a field sample count;
 * FAST sets both numbers to 2 and FANCY sets both to 1.
 */
package org.belnedex.dsurround.config;

import org.belnedex.dsurround.lib.config.ITranslatedEnum;

public enum AuroraQuality implements ITranslatedEnum {
    /**
     * Labels reuse the game's own graphics option keys rather than keys of this mod.
     */
    FAST("options.graphics.fast", 2, 2),
    FANCY("options.graphics.fancy", 1, 1);
    private final String translationKey;
    private final int scale;
    private final int fieldSamples;

    AuroraQuality(final String translationKey, final int scale, final int fieldSamples) {
        this.translationKey = translationKey;
        this.scale = scale;
        this.fieldSamples = fieldSamples;
    }

    @Override
    public String translationKey() {
        return this.translationKey;
    }

    public int scale() {
        return this.scale;
    }

    public int fieldSamples() {
        return this.fieldSamples;
    }
}
