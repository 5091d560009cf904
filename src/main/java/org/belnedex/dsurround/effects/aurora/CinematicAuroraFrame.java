package org.belnedex.dsurround.effects.aurora;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.belnedex.dsurround.effects.FrameBlock;

/// The UBO format of the cinematic aurora shader.
///
/// Layout: three header vec4s, then four arrays of ribbon vec4s and one array of curl vec4s,
/// each array MAX_RIBBONS long. `invViewProj` is the inverse of the projection times the view.
public record CinematicAuroraFrame(
		Matrix4fc invViewProj,
		float[] vec4s) implements FrameBlock.Frame {

	/**
	 * VECTORS = 3 + 5 · 4 = 23 vec4s, or 92 floats. The float offsets below index into that array
	 * and must agree with the puts in of().
	 */
	static final int HEADER = 3;
	public static final int VECTORS = HEADER + 5 * CinematicAurora.MAX_RIBBONS;
	// Float offsets of single fields within the block.
	static final int ALPHA = 1;
	static final int PIXEL_ANGLE = 2;
	static final int RIBBON_COUNT = 3;
	static final int VIOLET = 5;
	static final int RIBBON_AXES = HEADER * 4;
	static final float BASE_VIOLET = 0.5F;
	static final float SURGE_VIOLET = 0.5F;
	/// Exponent applied to the moment's gain; below one it lifts low activity and flattens
	/// high activity.
	static final float ACTIVITY_CURVE = 0.35F;

	/**
	 * Negative gains are clamped to 0 before pow. A gain of 0.1 becomes about 0.45, while 1 stays
	 * 1.
	 */
	static float activityGain(float gain) {

		return (float)Math.pow(Math.max(gain, 0.0F), ACTIVITY_CURVE);
	}

	public static CinematicAuroraFrame of(
			CinematicAurora aurora,
			RealisticAurora.Moment moment,
			CinematicAuroraMotion motion,
			float alpha,
			Matrix4fc projection,
			Matrix4fc viewModel,
			float time,
			int pixelHeight) {

		List<CinematicAurora.Ribbon> ribbons = aurora.ribbons();
		int count = Math.min(ribbons.size(), CinematicAurora.MAX_RIBBONS);
		Matrix4f invViewProj = new Matrix4f(projection).mul(viewModel).invert();
		// For a perspective projection, m11 is cot(fov/2), so this is roughly the vertical angle
		// one pixel spans. It uses the height of the target actually drawn.
		float pixelAngle = 2.0F / (projection.m11() * pixelHeight);
		float surge = Math.clamp(moment.surge(), 0.0F, 1.0F);
		float[] v = new float[VECTORS * 4];
		FrameBlock.put(v, 0, time, Math.clamp(alpha, 0.0F, 1.0F), pixelAngle, count);
		FrameBlock.put(v, 1, moment.rayContrast(), BASE_VIOLET + SURGE_VIOLET * surge, 0.0F, 0.0F);
		FrameBlock.put(v, 2, CinematicAurora.lowerEdgeAt(surge), 0.0F, 0.0F, 0.0F);
		int max = CinematicAurora.MAX_RIBBONS;
		for (int i = 0; i < max; ++i) {

			// Unused slots get non-zero fold and wave wavelengths and a curl radius of 1, as in
			// Curl.NONE, so the ribbon formulas never divide by zero.
			if (i < count) {
				CinematicAurora.Ribbon ribbon = ribbons.get(i);
				FrameBlock.put(v, HEADER + i,
						(float)Math.cos(ribbon.heading()),
						(float)Math.sin(ribbon.heading()),
						CinematicAurora.distanceAt(ribbon, surge),
						ribbon.bow());
				FrameBlock.put(v, HEADER + max + i,
						ribbon.foldAmplitude(), ribbon.foldWavelength(),
						motion.fold(i), ribbon.waveAmplitude());
				FrameBlock.put(v, HEADER + 2 * max + i,
						ribbon.waveWavelength(), motion.wave(i),
						motion.ray(i), ribbon.thickness());
				FrameBlock.put(v, HEADER + 3 * max + i,
						ribbon.brightness() * activityGain(moment.gain()), ribbon.height(),
						ribbon.raySharpness(), ribbon.rayOffset());
				CinematicAurora.Curl curl = ribbon.curl();
				// Curl centre in ribbon coordinates, rotated by the ribbon's heading.
				float cos = (float)Math.cos(ribbon.heading());
				float sin = (float)Math.sin(ribbon.heading());
				// Uses the same crest formula and phases as the ribbon, so the curl rides the
				// moving curtain. (cos, sin) is the along axis and (-sin, cos) is the across axis.
				float across = ribbon.centerAt(
						curl.along(), CinematicAurora.distanceAt(ribbon, surge),
						motion.fold(i), motion.wave(i)) + curl.offset();
				FrameBlock.put(v, HEADER + 4 * max + i,
						curl.along() * cos - across * sin,
						curl.along() * sin + across * cos,
						curl.radius(),
						curl.twistAt(motion.curl(i), surge));
			} else {

				FrameBlock.put(v, HEADER + i, 1.0F, 0.0F, 0.0F, 0.0F);
				FrameBlock.put(v, HEADER + max + i, 0.0F, 1.0F, 0.0F, 0.0F);
				FrameBlock.put(v, HEADER + 2 * max + i, 1.0F, 0.0F, 0.0F, 1.0F);
				FrameBlock.put(v, HEADER + 3 * max + i, 0.0F, 1.0F, 0.0F, 0.0F);
				// Inert curl; the radius stays non-zero.
				FrameBlock.put(v, HEADER + 4 * max + i, 0.0F, 0.0F, 1.0F, 0.0F);
			}
		}
		return new CinematicAuroraFrame(invViewProj, v);
	}
}
