package org.belnedex.dsurround.effects.groundfog;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.belnedex.dsurround.config.GroundFogQuality;
import org.belnedex.dsurround.effects.FrameBlock;

/**
 * The ground fog render frame: the inverse view-projection matrix and seven vec4s of
 * parameters for the shader.
 */
public record GroundFogFrame(Matrix4fc invViewProj, float[] vec4s) implements FrameBlock.Frame {

    /**
     * Seven vec4s make 28 floats.
     */
    public static final int VECTORS = 7;

    // Float offsets into the vec4 data of individual components.
    static final int CAMERA = 12;
    /**
     * Each offset is vector index * 4 + component: CAMERA is vec3.x, NOISE_ORIGIN vec4.x, TOP
     * vec4.w, FADE vec6.x, THICKNESS vec6.z. The noise origin uses floorMod with NOISE_PERIOD, so
     * negative cells wrap into 0..4619, with -1 giving 4619.
     */
    static final int NOISE_ORIGIN = 16;
    static final int TOP = 19;
    static final int FADE = 24;
    static final int THICKNESS = 26;

    /** Period the noise origin is wrapped to, so it keeps float precision. */
    static final int NOISE_PERIOD = 4620;

    /**
     * Packs the field, camera and conditions into a frame for the shader.
     *
     * @param baseY the base height the field's texture heights are packed relative to
     */
    public static GroundFogFrame of(final GroundFogField field,
                                    final double camX,
                                    final double camY,
                                    final double camZ,
                                    final int baseY,
                                    final float highest,
                                    final Matrix4fc projection,
                                    final Matrix4fc modelView,
                                    final int width,
                                    final int height,
                                    final GroundFogQuality quality,
                                    final float strength,
                                    final float driftX,
                                    final float driftZ,
                                    final float seconds,
                                    final boolean zeroToOne) {
        // The top is the same 1.8 blocks above the highest misty ground that vec5.w passes on.
        // With no misty cell, highest is negative infinity, and so is the top.
        final float top = highest + GroundFogVolume.MIST_DEPTH;
        // The fade starts 1 block inside the radius and spans 30% of it; a radius of 32 starts at
        // 31 and is 9.6 wide.
        final float fadeWidth = field.radius() * 0.3F;

        // Inverse of projection * model-view: maps clip-space points back to the model-view's
        // space.
        final Matrix4f invViewProj = new Matrix4f(projection).mul(modelView).invert();
        // Inverse projection, whose z and w rows rebuild view-space depth.
        final Matrix4f invProj = new Matrix4f(projection).invert();

        final float[] v = new float[GroundFogFrame.VECTORS * 4];
        // vec0 is the z row and vec1 the w row of the inverse projection. Dividing their dot
        // products with a clip-space point gives view-space depth.
        FrameBlock.put(v, 0, invProj.m02(), invProj.m12(), invProj.m22(), invProj.m32());
        FrameBlock.put(v, 1, invProj.m03(), invProj.m13(), invProj.m23(), invProj.m33());
        // vec2: width, height, resolution scale, adaptive step count.
        FrameBlock.put(v, 2, width, height, quality.scale(), quality.maxSteps());
        // vec3.xyz: camera relative to the field origin and base height. vec3.w: base height.
        FrameBlock.put(v, 3, (float) (camX - field.cellX(0)), (float) (camY - baseY),
                (float) (camZ - field.cellZ(0)), baseY);
        // vec4: wrapped noise origin, field size, top above the base.
        FrameBlock.put(v, 4, Math.floorMod(field.cellX(0), NOISE_PERIOD),
                Math.floorMod(field.cellZ(0), NOISE_PERIOD), field.size(), top - baseY);
        // vec5: drift, real seconds, mist height above the ground.
        FrameBlock.put(v, 5, driftX, driftZ, seconds, GroundFogVolume.MIST_DEPTH);
        // vec6: fade start, fade width, density scale, depth range flag.
        FrameBlock.put(v, 6, field.radius() - 1.0F, fadeWidth, 0.5F * strength, zeroToOne ? 1.0F : 0.0F);
        return new GroundFogFrame(invViewProj, v);
    }

    /** The lowest smoothed ground height in the field. */
    static float lowestGround(final GroundFogField field) {
        final int size = field.size();
        // With a field of size 0 this stays positive infinity.
        float lowest = Float.POSITIVE_INFINITY;
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < size; i++) {
                lowest = Math.min(lowest, field.smoothHeight(i, j));
            }
        }
        return lowest;
    }

    /**
     * Packs one texel: red is the whole part of the surface height above the base, alpha its
     * fraction in 8 bits, green the density, blue the light - block in the high nibble, sky below.
     */
    static int texel(final GroundFogField field, final int i, final int j, final int baseY) {
        // Clamped so the whole part fits one byte; ground below the base reads as 0. For example,
        // 12.5 above gives r 12 and a round(127.5) = 128.
        final float above = Mth.clamp(field.smoothHeight(i, j) - baseY, 0.0F, 255.99F);
        final int r = Mth.floor(above);
        final int a = Mth.clamp(Math.round((above - r) * 255.0F), 0, 255);
        final int g = Mth.clamp(Math.round(field.density(i, j) * 255.0F), 0, 255);
        // Light coords hold block light in bits 4-7 and sky light in bits 20-23.
        final int light = field.light(i, j);
        // Full block and sky light give 0xFF; block 3 and sky 15 give 0x3F.
        final int b = (((light >> 4) & 0x0F) << 4) | ((light >> 20) & 0x0F);
        // Bits 0-7 hold r, 8-15 g, 16-23 b and 24-31 a.
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /** The highest smoothed ground height under any cell with mist. */
    static float highestUnderMist(final GroundFogField field) {
        final int size = field.size();
        // Stays negative infinity when no cell has density above zero; that value then flows into
        // the frame's top.
        float highest = Float.NEGATIVE_INFINITY;
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < size; i++) {
                if (field.density(i, j) > 0F) {
                    highest = Math.max(highest, field.smoothHeight(i, j));
                }
            }
        }
        return highest;
    }
}
