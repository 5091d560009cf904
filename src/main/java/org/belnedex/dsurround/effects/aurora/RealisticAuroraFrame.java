/*
 * Packs one frame of aurora state into the float array the shader reads as vec4s, and keeps the
 * inverse view-projection matrix alongside it. of() writes eight header vectors with colours,
 * lifecycle gains, declination, field and shadow values, then four banks of per-arc vectors. Arc
 * slot i sits at offset i within each bank, and slots past the arc count are filled with inert
 * values. marchedShare() reuses the stored matrix to estimate how much of the screen looks at or
 * above the horizon.
 */
package org.belnedex.dsurround.effects.aurora;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.belnedex.dsurround.config.AuroraQuality;
import org.belnedex.dsurround.effects.FrameBlock;

/**
 * The uniform block of the realistic-aurora pass: eight header vec4s followed by four vec4s
 * for each of up to four arcs.
 */
public record RealisticAuroraFrame(Matrix4fc invViewProj, float[] vec4s) implements FrameBlock.Frame {

    // Number of header vec4s ahead of the per-arc vectors.
    static final int HEADER = 8;

    /**
     * 8 + 4 × 4 = 24 vec4s, 96 floats. Vectors 8–11 hold distance and fold, 12–15 wave and curl,
     * 16–19 brightness and ray motion, and 20–23 the bow.
     */
    public static final int VECTORS = HEADER + 4 * RealisticAurora.MAX_ARCS;

    // Float offsets of individual values within the block.
    static final int PIXEL_ANGLE = 7;
    /**
     * Vector 3, component 1, since 3 × 4 + 1 = 13. ARC_COUNT is component 3 of the same vector,
     * and ARC_POSITIONS (32) is vector 8, component 0, the first arc's shifted distance.
     */
    static final int ALPHA = 13;
    static final int ARC_COUNT = 15;
    static final int ARC_POSITIONS = 32;

    /**
     * Base colours. Green is scaled here by the moment's green gain, while red and fringe are
     * written raw and their gains travel separately in vector 4.
     */
    private static final float[] GREEN = {0.25f, 1f, 0.45f};
    private static final float[] RED = {1f, 0.12f, 0.2f};
    private static final float[] FRINGE = {1f, 0.3f, 0.75f};
    private static final float[] SUNLIT = {0.45f, 0.3f, 1f};

    // Smallest upward slope of a view ray that still counts as marched.
    static final float HORIZON = -0.01f;

    // Sampling grid of the marched-share estimate.
    static final int SHARE_COLUMNS = 32;
    static final int SHARE_ROWS = 18;

    public static RealisticAuroraFrame of(
            RealisticAurora aurora,
            RealisticAurora.Moment moment,
            RealisticAuroraMotion motion,
            AuroraQuality quality,
            float shadow, float washout, float alpha, Matrix4fc projection, Matrix4fc viewMatrix,
            float time,
            int height) {
        final List<RealisticAurora.Arc> arcs = aurora.arcs();
        final int count = Math.min(arcs.size(), RealisticAurora.MAX_ARCS);
        // Maps clip-space points back through projection and view. marchedShare() uses it to
        // rebuild view rays.
        final Matrix4f invViewProj = new Matrix4f(projection).mul(viewMatrix).invert();
        // Vertical view angle covered by one pixel.
        final float pixelAngle = 2f / (projection.m11() * height);
        // Sized for every slot, so the block length never depends on the arc count.
        final float[] v = new float[VECTORS * 4];

        FrameBlock.put(v, 0, GREEN[0] * moment.green(), GREEN[1] * moment.green(), GREEN[2] * moment.green(), washout);
        FrameBlock.put(v, 1, RED[0], RED[1], RED[2], pixelAngle);
        FrameBlock.put(v, 2, FRINGE[0], FRINGE[1], FRINGE[2], quality.fieldSamples());

        // Alpha is clamped to 0–1, and the target height and arc count travel as floats.
        FrameBlock.put(v, 3, time, Math.clamp(alpha, 0f, 1f), height, count);
        FrameBlock.put(v, 4, moment.lowerEdge(), RealisticAurora.FIELD_TILT, moment.red(), moment.fringe());
        // The cosine and sine of the declination are sent so the shader can tilt the arcs without
        // trigonometry of its own.
        FrameBlock.put(v, 5, moment.rayContrast(), moment.pulse(), (float) Math.cos(aurora.declination()), (float) Math.sin(aurora.declination()));
        FrameBlock.put(v, 6, moment.fieldNorth(), moment.fieldWidth(), moment.rayField() * moment.gain(), motion.field());
        FrameBlock.put(v, 7, SUNLIT[0] * RealisticAurora.SUNLIT, SUNLIT[1] * RealisticAurora.SUNLIT, SUNLIT[2] * RealisticAurora.SUNLIT, shadow);

        // All MAX_ARCS slots are written every frame. The min at the top caps count, so a longer
        // list cannot overrun the banks.
        for (int i = 0; i < RealisticAurora.MAX_ARCS; i++) {
            if (i < count) {
                final RealisticAurora.Arc arc = arcs.get(i);
                // The moment's approach pulls every arc inward by the same amount.
                FrameBlock.put(v, HEADER + i, arc.distance() - moment.approach(), arc.foldAmplitude(), arc.foldWavelength(), arc.phase());
                FrameBlock.put(v, HEADER + 4 + i, arc.waveAmplitude(), arc.waveWavelength(), motion.wave(i), arc.curlAmplitude());
                FrameBlock.put(v, HEADER + 8 + i, arc.brightness() * moment.gain(), arc.thickness(), motion.curl(i), motion.ray(i));
                FrameBlock.put(v, HEADER + 12 + i, arc.bow(), 0f, 0f, 0f);
            } else {
                // Zero brightness with non-zero wavelengths keeps an empty slot inert.
                FrameBlock.put(v, HEADER + i, 0f, 0f, 1f, 0f);
                FrameBlock.put(v, HEADER + 4 + i, 0f, 1f, 0f, 0f);
                FrameBlock.put(v, HEADER + 8 + i, 0f, 1f, 0f, 0f);
                FrameBlock.put(v, HEADER + 12 + i, 0f, 0f, 0f, 0f);
            }
        }
        return new RealisticAuroraFrame(invViewProj, v);
    }

    /**
     * Share of a coarse grid of screen samples whose view ray points at or above
     * {@link #HORIZON}.
     */
    public double marchedShare() {
        // Reused across all 576 samples to avoid allocating per sample.
        final Vector4f near = new Vector4f();
        final Vector4f far = new Vector4f();
        int marched = 0;
        for (int row = 0; row < SHARE_ROWS; row++) {
            // Row centres span NDC −1 to 1. Row 0 gives (0.5 / 18) × 2 − 1 ≈ −0.944.
            final float y = (row + 0.5f) / SHARE_ROWS * 2f - 1f;
            for (int column = 0; column < SHARE_COLUMNS; column++) {
                final float x = (column + 0.5f) / SHARE_COLUMNS * 2f - 1f;
                // Points at NDC depth −1 and 0.5 are divided by w below, and their difference
                // gives the ray direction.
                invViewProj.transform(near.set(x, y, -1f, 1f));
                invViewProj.transform(far.set(x, y, 0.5f, 1f));
                final float dx = far.x / far.w - near.x / near.w;
                final float dy = far.y / far.w - near.y / near.w;
                final float dz = far.z / far.w - near.z / near.w;
                final float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                // dy / length is the sine of the ray's elevation, so rays up to about 0.57° below
                // the horizon still count. A zero-length ray is skipped.
                if (length > 0f && dy / length >= HORIZON)
                    marched++;
            }
        }
        // Divides by the 576 grid samples.
        return marched / (double) (SHARE_COLUMNS * SHARE_ROWS);
    }

}
