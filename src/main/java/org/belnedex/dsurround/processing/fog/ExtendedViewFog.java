package org.belnedex.dsurround.processing.fog;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.util.Mth;

/**
 * Static helpers only; not instantiable.
 */
public final class ExtendedViewFog {

    // Fraction of the visible distance below which our fog end gets no
    // stretch at all.
    static final float UNSTRETCHED_SHARE = 0.2f;

    // How far past the render distance the fog end must reach to count as
    // extended.
    static final float MARGIN = 16.0f;

    private ExtendedViewFog() {
    }

    // True when the fog reaches clearly past the render distance.
    public static boolean isExtended(final FogData data, final float drawDistBlocks) {
        // Strictly greater, e.g. a 192 block draw distance needs an end beyond 208.
        return data.renderDistanceEnd > drawDistBlocks + ExtendedViewFog.MARGIN;
    }

    // Applies our fog distances to the target, stretched toward the target's
    // environmental end. The sky and cloud ends never exceed the target's or
    // the given values.
    public static void apply(final FogData target, final FogData given, final FogData ours, final float drawDistBlocks) {
        final float vanillaEnd = target.environmentalEnd;
        final float scale = stretch(ours.environmentalEnd, given.environmentalEnd, vanillaEnd, drawDistBlocks);
        // Never pushes the environmental end past the target's own end.
        final float environmentalEnd = Math.min(ours.environmentalEnd * scale, vanillaEnd);
        // A collapsed stretch must not leapfrog the start past the end.
        target.environmentalStart = Math.min(ours.environmentalStart, environmentalEnd);
        target.environmentalEnd = environmentalEnd;
        // Sky and cloud ends are bounded by the given and target values, not by the vanilla end.
        target.skyEnd = Math.min(target.skyEnd, Math.min(ours.skyEnd * scale, given.skyEnd));
        target.cloudEnd = Math.min(target.cloudEnd, Math.min(ours.cloudEnd * scale, given.cloudEnd));
    }

    // The factor by which our fog distances are stretched. It is 1 when there
    // is nothing to stretch: no positive given or own end, a vanilla end not
    // beyond the given end, or an infinite vanilla end.
    static float stretch(final float ours, final float given, final float vanillaEnd, final float drawDistBlocks) {
        // The negated comparisons also treat NaN inputs as nothing to stretch.
        if (!(given > 0) || !(vanillaEnd > given) || Float.isInfinite(vanillaEnd) || !(ours > 0)) {
            return 1.0f;
        }

        // Our end is measured against the nearer of the draw distance and the given end.
        final float drawDist = Math.min(drawDistBlocks, given);
        // Example: given 100, vanilla 200, ours 60 with a larger draw distance gives (0.6 - 0.2) /
        // 0.8 = 0.5.
        final float linearShare = Mth.clamp((ours / drawDist - UNSTRETCHED_SHARE) / (1.0f - UNSTRETCHED_SHARE), 0.0f, 1.0f);

        // Smoothstep of the share.
        final float share = linearShare * linearShare * (3.0f - 2.0f * linearShare);
        // Moves from 1 at share 0 to vanillaEnd / given at share 1; share 0.5 with ratio 2 gives
        // about 1.41.
        return (float) Math.pow(vanillaEnd / given, share);
    }

}
