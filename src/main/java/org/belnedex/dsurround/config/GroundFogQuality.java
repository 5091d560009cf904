package org.belnedex.dsurround.config;

import org.belnedex.dsurround.lib.config.ITranslatedEnum;

/**
 * How finely the ground fog is marched. The scale divides the screen size for the march targets;
 * the step count caps the adaptive steps per ray.
 */
public enum GroundFogQuality implements ITranslatedEnum {
    FAST("dsurround.config.groundFogQuality.fast", 2, 32),
    FANCY("dsurround.config.groundFogQuality.fancy", 1, 64);

    private final String translationKey;
    private final int scale;
    private final int maxSteps;

    GroundFogQuality(final String translationKey, final int scale, final int maxSteps) {
        this.translationKey = translationKey;
        this.scale = scale;
        this.maxSteps = maxSteps;
    }

    @Override
    public String translationKey() {
        return this.translationKey;
    }

    public int scale() {
        return this.scale;
    }

    public int maxSteps() {
        return this.maxSteps;
    }
}
