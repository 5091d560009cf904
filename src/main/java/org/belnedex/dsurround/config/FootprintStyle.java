package org.belnedex.dsurround.config;

import org.belnedex.dsurround.lib.config.ITranslatedEnum;

/**
 * The shape of a footprint. The footprint texture is a strip of equal columns, a left and a right
 * foot for each style in declaration order.
 */
public enum FootprintStyle implements ITranslatedEnum {
    SQUARE("dsurround.config.footprintStyle.square"),
    PAW("dsurround.config.footprintStyle.paw"),
    HORSESHOE("dsurround.config.footprintStyle.horseshoe"),
    BIRD("dsurround.config.footprintStyle.bird");

    private final String translationKey;

    FootprintStyle(final String translationKey) {
        this.translationKey = translationKey;
    }

    @Override
    public String translationKey() {
        return this.translationKey;
    }

    /**
     * Left texture coordinate of this style's print for the given foot.
     */
    public float u0(final boolean rightFoot) {
        return (this.ordinal() * 2 + (rightFoot ? 1 : 0)) / (float) (values().length * 2);
    }

    /**
     * Right texture coordinate of this style's print for the given foot.
     */
    public float u1(final boolean rightFoot) {
        return (this.ordinal() * 2 + (rightFoot ? 2 : 1)) / (float) (values().length * 2);
    }
}
