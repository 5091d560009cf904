package org.belnedex.dsurround.effects.aurora;

/**
 * The per-frame drive handed to the aurora renderer: the aurora's palette,
 * the animation clock, and a strength folding the given blend with the
 * aurora's brightness.
 */
public record AuroraFrame(AuroraPalette palette, float time, float strength) {

    public static AuroraFrame of(final Aurora aurora, final float blend, final float time) {
        // The product is clamped, so any brightness above 1 saturates at full strength.
        return new AuroraFrame(aurora.palette(), time,
                Math.clamp(blend * aurora.brightness(), 0f, 1f));
    }
}
