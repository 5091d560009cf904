package org.belnedex.dsurround.effects.halo;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.belnedex.dsurround.effects.FrameBlock;
import org.belnedex.dsurround.effects.rainbow.RainbowConditions;
import org.belnedex.dsurround.effects.rainbow.RainbowFrame;

/**
 * Everything the halo shader reads, packed for the GPU, with the view the world is drawn with.
 */
public record HaloFrame(Matrix4fc invViewProj, float[] vec4s) implements FrameBlock.Frame {

    /**
     * Four vec4s make 16 floats, and BLOCK is sized from this.
     */
    public static final int VECTORS = 4;

    /**
     * Float offsets into vec4s, computed as vector times four plus component. For example,
     * strength is the w of vector 0 (3) and elevation is the w of vector 2 (11). They must match
     * the put calls in of.
     */
    static final int SUN = 0;         // sun direction
    static final int STRENGTH = 3;   // halo strength
    static final int SUN_DOGS = 7;   // how strongly the dogs draw
    static final int DOG_AZIMUTH = 8;
    static final int ELEVATION = 11;  // sun elevation
    static final int BLOCKY = 12;     // 1 when blocky

    /** Scales the sunlight tint. */
    static final float BRIGHTNESS = 0.85f;

    public static HaloFrame of(
            final float celestialAngle,
            final float strength,
            final float sunDogs,
            final Matrix4fc projection,
            final Matrix4fc viewMatrix,
            final boolean blocky) {
        // The inverse of projection times view maps screen positions back to world directions.
        final var invViewProj = new Matrix4f(projection).mul(viewMatrix).invert();
        // The antisolar point negated gives the direction toward the sun.
        final Vector3f sun = RainbowFrame.antisolar(celestialAngle).negate();
        final float elevation = RainbowConditions.sunElevation(celestialAngle);
        final Vector3f tint = RainbowFrame.sunlight(elevation);
        final var vec4s = new float[VECTORS * 4];
        FrameBlock.put(vec4s, 0, sun.x, sun.y, sun.z, Math.clamp(strength, 0F, 1F));
        FrameBlock.put(
                vec4s,
                1,
                tint.x * BRIGHTNESS,
                tint.y * BRIGHTNESS,
                tint.z * BRIGHTNESS,
                Math.clamp(sunDogs, 0f, 1f));
        FrameBlock.put(
                vec4s,
                2,
                dog(elevation, 0),
                dog(elevation, 1),
                dog(elevation, 2),
                elevation);
        FrameBlock.put(vec4s, 3, blocky ? 1f : 0f, 0f, 0f, 0f);
        return new HaloFrame(invViewProj, vec4s);
    }

    /** The dog azimuth for one colour channel, or 180 where there is none. */
    private static float dog(final float elevation, final int channel) {
        final float azimuth = HaloConditions.sunDogAzimuth(elevation, HaloConditions.ICE[channel]);

        // NaN is replaced so the shader always receives a finite number.
        return Float.isNaN(azimuth) ? 180f : azimuth;
    }
}
