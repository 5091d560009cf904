package org.belnedex.dsurround.effects.rainbow;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.belnedex.dsurround.effects.FrameBlock;

/**
 * The per-frame block for the rainbow pass: four vectors, plus the inverse of the
 * projection-view product for turning screen positions back into rays.
 */
public record RainbowFrame(Matrix4fc invViewProj, float[] vec4s) implements FrameBlock.Frame {
  /**
   * Number of vec4s in the block.
   */
  public static final int VECTORS = 4;
  /**
   * Float indices into vec4s: vector times four plus component. STRENGTH is vector 0's w,
   * SECONDARY vector 2's w, BLOCKY and PALE vector 3's y and z.
   */
  static final int ANTISOLAR = 0;
  static final int STRENGTH = 3;
  static final int ACROSS = 4;
  static final int SECONDARY = 11;
  static final int BLOCKY = 13;
  static final int PALE = 14;
  /**
   * Overall brightness of the arch.
   */
  static final float BRIGHTNESS = 0.65F;
  /**
   * Moonbow brightness reference point.
   */
  static final float MOONBOW_BRIGHTNESS = 0.6F;
  /**
   * How pale a moonbow is drawn.
   */
  static final float MOONBOW_PALE = 0.75F;
  static final Vector3f MOONLIGHT = new Vector3f(0.8F, 0.87F, 1F);
  /**
   * Sky luminance that counts as a fully lit clear sky.
   */
  static final float CLEAR_SKY = 0.64F;
  /**
   * The lowest the sky light dims the arch to.
   */
  static final float DIMMEST = 0.3F;

  /**
   * The arch's dimming from the sky colour's luminance, relative to {@link #CLEAR_SKY} and kept
   * between {@link #DIMMEST} and one. A moonbow is not dimmed.
   */
  public static float skyLight(Vector3fc skyColor, boolean moonbow) {
    if (moonbow)
      return 1F;
    // Rec. 709 luminance weights for the sky colour.
    final float luminance = 0.2126F * skyColor.x() + 0.7152F * skyColor.y() + 0.0722F * skyColor.z();
    // A non-finite sky colour leaves the arch undimmed.
    if (!Float.isFinite(luminance))
      return 1F;
    // Luminance 0.32 gives 0.5; 0.1 would give 0.16 and is raised to DIMMEST.
    return Math.clamp(luminance / CLEAR_SKY, DIMMEST, 1F);
  }

  /**
   * Assembles the frame from the world-render context.
   *
   * @param celestialAngle the sun's celestial angle
   * @param strength how much of the rainbow shows
   * @param secondary how much of the second arch shows
   * @param skyLight the sky's dimming of the arch
   */
  public static RainbowFrame of(float celestialAngle, float strength, float secondary, float skyLight, Matrix4fc projection, Matrix4fc viewMatrix, float time, float seed, boolean blocky, boolean moonbow) {
    // Inverse of projection times view, taking clip space back to world space.
    final Matrix4f invViewProj = new Matrix4f(projection).mul(viewMatrix).invert();
    // The moon stands opposite the sun.
    final float lightAngle = moonbow ? celestialAngle + 180F : celestialAngle;
    final Vector3f antisolar = antisolar(lightAngle);
    final Vector3f across = across(antisolar);
    final Vector3f tint = sunlight(RainbowConditions.sunElevation(lightAngle));
    if (moonbow)
      tint.mul(MOONLIGHT).mul(MOONBOW_BRIGHTNESS);
    tint.mul(Math.clamp(skyLight, 0F, 1F));

    // VECTORS times four floats.
    final float[] v = new float[16];
    FrameBlock.put(v, 0, antisolar.x, antisolar.y, antisolar.z, Math.clamp(strength, 0F, 1F));
    FrameBlock.put(v, 1, across.x, across.y, across.z, time);
    FrameBlock.put(v, 2, tint.x * BRIGHTNESS, tint.y * BRIGHTNESS, tint.z * BRIGHTNESS, Math.clamp(secondary, 0F, 1F));
    // w of the last vector is always zero.
    FrameBlock.put(v, 3, seed, blocky ? 1F : 0F, moonbow ? MOONBOW_PALE : 0F, 0F);
    return new RainbowFrame(invViewProj, v);
  }

  /**
   * The direction opposite the light source, in world space (y up).
   */
  public static Vector3f antisolar(float celestialAngle) {
    final double s = Math.toRadians(celestialAngle);
    // An angle of 0 gives straight down: with the sun overhead the antisolar point is below.
    return new Vector3f((float) Math.sin(s), (float) -Math.cos(s), 0F);
  }

  /**
   * The up axis made perpendicular to the antisolar ray; +X when the two are parallel.
   */
  public static Vector3f across(Vector3f antisolar) {
    final Vector3f up = new Vector3f(0F, 1F, 0F);
    // Removes up's part along the antisolar ray; sub changes up in place. It vanishes when the
    // light is straight up or down.
    final Vector3f across = up.sub(new Vector3f(antisolar).mul(antisolar.y));
    if (across.lengthSquared() < 1e-6F)
      return new Vector3f(1F, 0F, 0F);
    return across.normalize();
  }

  /**
   * The light's tint at this elevation: warm near the horizon, white from fifteen degrees up.
   */
  public static Vector3f sunlight(float elevation) {
    final float t = Math.clamp(elevation / 15F, 0F, 1F);
    // Elevation 7.5 gives (1, 0.775, 0.475).
    return new Vector3f(1F, 0.55F + 0.45F * t, 0.3F + 0.7F * t * t);
  }
}
