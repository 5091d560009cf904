package org.belnedex.dsurround.effects.aurora;

import java.util.List;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/// Phase accumulator for a cinematic aurora. Each phase advances by `rate * speed * dt` and is
/// wrapped to its period. A new set of ribbons resets the phases to the ribbons' seeds.
public final class CinematicAuroraMotion {

	/// Wrap length of the ray phase.
	static final double RAY_WRAP = 6144.0;
	/// Largest time step applied per update, so a long hitch does not jump the phases.
	static final float MAX_STEP = 0.25F;

	private final float[] fold = new float[CinematicAurora.MAX_RIBBONS];
	private final float[] wave = new float[CinematicAurora.MAX_RIBBONS];
	private final float[] ray = new float[CinematicAurora.MAX_RIBBONS];
	private final float[] curl = new float[CinematicAurora.MAX_RIBBONS];
	/**
	 * NaN makes no difference on the first call, because a null `ribbons` always triggers the
	 * reset.
	 */
	private float lastTime = Float.NaN;
	@Nullable
	private List<CinematicAurora.Ribbon> ribbons;

	public void advance(CinematicAurora aurora, float speed, float time) {

		List<CinematicAurora.Ribbon> r = aurora.ribbons();
		int count = Math.min(r.size(), CinematicAurora.MAX_RIBBONS);
		// Identity comparison: a freshly created aurora resets the phases, while the same list
		// keeps accumulating. Setting lastTime here makes the first step zero.
		if (r != this.ribbons) {

			this.ribbons = r;
			for (int i = 0; i < count; ++i) {

				CinematicAurora.Ribbon ribbon = r.get(i);
				this.fold[i] = wrap(ribbon.foldPhase(), Mth.TWO_PI);
				this.wave[i] = 0.0F;
				this.ray[i] = wrap(-ribbon.rayOffset(), RAY_WRAP);
				this.curl[i] = wrap(ribbon.curl().phase(), Mth.TWO_PI);
			}
			this.lastTime = time;
		}

		// Time running backwards gives a step of 0. A hitch advances at most 0.25 s.
		float dt = Math.clamp(time - this.lastTime, 0.0F, MAX_STEP);
		this.lastTime = time;
		for (int i = 0; i < count; ++i) {

			CinematicAurora.Ribbon ribbon = r.get(i);
			// Summing in double before wrapping keeps float precision. Wave wraps at its
			// wavelength because sin((along - wave) · 2π / λ) repeats every λ.
			this.fold[i] = wrap(this.fold[i] + (double)ribbon.foldSpeed() * speed * dt, Mth.TWO_PI);
			this.wave[i] = wrap(this.wave[i] + (double)ribbon.waveSpeed() * speed * dt,
					ribbon.waveWavelength());
			this.ray[i] = wrap(this.ray[i] + (double)ribbon.raySpeed() * speed * dt, RAY_WRAP);
			this.curl[i] = wrap(this.curl[i] + (double)ribbon.curl().speed() * speed * dt, Mth.TWO_PI);
		}
	}

	/**
	 * `ribbon` must be below MAX_RIBBONS. Slots at or past the current count keep values from an
	 * earlier aurora.
	 */
	public float fold(int ribbon) {

		return this.fold[ribbon];
	}

	public float wave(int ribbon) {

		return this.wave[ribbon];
	}

	public float ray(int ribbon) {

		return this.ray[ribbon];
	}

	public float curl(int ribbon) {

		return this.curl[ribbon];
	}

	private static float wrap(double value, double length) {

		// Java's % keeps the dividend's sign, so negative phases from negative speeds are shifted
		// up. For example, -1 % 2π = -1 becomes 5.28.
		double r = value % length;
		return (float)(r < 0.0 ? r + length : r);
	}
}
