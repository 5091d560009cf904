package org.belnedex.dsurround.effects.aurora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;

/// The procedural base of one night's cinematic aurora: a small set of curtain ribbons, each
/// with its own heading.
///
/// `along` runs parallel to a ribbon's crest; `distance` runs across it. A ribbon's crest
/// position is its distance, plus a bounded bow, plus the large `fold` meander, plus the faster
/// `wave`.
public record CinematicAurora(
		long night,
		Layout layout,
		List<Ribbon> ribbons) {

	public enum Layout {
		WAVES,
		HORSESHOE
	}

	/// Most ribbons rendered per frame; the UBO layout is sized for it.
	public static final int MAX_RIBBONS = 4;

	/// Lower edge of the curtains at rest.
	public static final float LOWER_EDGE = 100.0F;
	/// Crest distance at which a ribbon's bow reaches half its full displacement.
	public static final float BOW_LENGTH = 400.0F;
	/// Fraction of a ribbon's distance drawn in at full surge.
	static final float SURGE_DRAW = 0.6F;
	/// How far the lower edge drops at full surge.
	static final float EDGE_DROP = 12.0F;
	/// Bound on the steepest slope of fold plus wave, see `steepest()`.
	static final float MAX_SLOPE = 1.1F;
	/// Chance, in percent, that the first ribbon has a curl.
	static final int FIRST_CURL_CHANCE = 80;
	/// Chance, in percent, that any other ribbon has a curl.
	static final int CURL_CHANCE = 50;
	/// How much a full surge strengthens a curl's twist.
	static final float SURGE_TWIST = 0.3F;
	/// How much a curl's twist breathes over its phase.
	static final float TWIST_BREATH = 0.3F;
	/// Seed salts for the ribbon and curl random streams.
	private static final long SALT = 0x63696e65L;
	private static final long CURL_SALT = 0x6375726cL;

	/// One curtain. Position is distance + bow(along) + fold(along) + wave(along).
	public static record Ribbon(
			float heading,			// radians
			float distance,
			float foldAmplitude,
			float foldWavelength,
			float foldPhase,		// radians
			float foldSpeed,		// radians per second
			float waveAmplitude,
			float waveWavelength,
			float waveSpeed,
			float bow,				// signed; the sign picks the side
			float thickness,
			float height,
			float brightness,
			float rayOffset,
			float raySpeed,
			float raySharpness,
			Curl curl) {

		/**
		 * Crest position across the ribbon at `along`. `distance` is passed in so callers can use
		 * the surge-drawn value from distanceAt. `fold` is a phase in radians. `wave` is a shift
		 * along the crest, in the same units as `along`.
		 */
		public float centerAt(float along, float distance, float fold, float wave) {
			return distance
					+ this.bowAt(along)
					+ this.foldAmplitude * (float)Math.sin(along * Mth.TWO_PI / this.foldWavelength + fold)
					+ this.waveAmplitude * (float)Math.sin((along - wave) * Mth.TWO_PI / this.waveWavelength);
		}

		/// The bow's displacement at a crest position: zero at the centre, approaching `bow`
		/// far out.
		public float bowAt(float along) {
			// At along = BOW_LENGTH = 400 this gives bow · 1/2. At along = 1200 it gives bow ·
			// 0.9.
			float x2 = along * along;
			return this.bow * x2 / (x2 + BOW_LENGTH * BOW_LENGTH);
		}

		/**
		 * Largest sideways swing of fold plus wave, since each sine is bounded by its amplitude.
		 * The bow is not included.
		 */
		public float reach() {
			return this.foldAmplitude + this.waveAmplitude;
		}

		/**
		 * Sum of each sine's peak slope 2πA/λ. Because amplitude() sets 2πA/λ to the drawn slope,
		 * this is at most 0.75 + 0.3 = 1.05, under MAX_SLOPE.
		 */
		public float steepest() {
			return Mth.TWO_PI * (this.foldAmplitude / this.foldWavelength + this.waveAmplitude / this.waveWavelength);
		}
	}

	/// A curl on a ribbon: a twist of the curtain about a point near its crest.
	public static record Curl(
			/// Crest position of the curl's centre.
			float along,
			/// Sideways offset of the curl's centre from the crest.
			float offset,
			/// Radius of the twisted region; 1 for ::NONE.
			float radius,
			/// Signed twist, radians; 0 for ::NONE.
			float twist,
			/// Breathing phase, radians.
			float phase,
			/// Breathing rate, radians per second.
			float speed) {

		/// An inert curl, so ribbons without one still fill the same fields.
		public static final Curl NONE = new Curl(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F);

		/// The live twist: the base twist breathing by TWIST_BREATH and strengthened by the surge.
		public float twistAt(float breath, float surge) {

			// Breathing scales by 0.7 to 1.3 and surge by 1 to 1.3. For example, twist 3 at full
			// breath and full surge gives 3 · 1.3 · 1.3 = 5.07.
			return this.twist
					* (1.0F + TWIST_BREATH * (float)Math.sin(breath))
					* (1.0F + SURGE_TWIST * Math.clamp(surge, 0.0F, 1.0F));
		}

		/// How far a curl of the given radius and twist reaches, capped for strong twists.
		public static float reachOf(float radius, float twist) {

			// The cap takes over once |twist| exceeds about 6.05 (2.6 / 0.43). For example, radius
			// 40 and twist 3 give 40 · 2.5 · 1.29 = 129.
			return radius * CURL_STRETCH * Math.min(0.43F * Math.abs(twist), 2.6F);
		}
	}

	/// Rotates the point (x, z) about (startX, startZ) by an angle that falls off as a Gaussian
	/// of the distance, the axis (ux, uz) being stretched by CURL_STRETCH.
	///
	/// Returns the rotated { x, z }.
	public static float[] twist(
			float x, float z,
			float startX, float startZ,
			float radius, float twist,
			float ux, float uz) {

		float dx = x - startX;
		float dz = z - startZ;
		// Dividing by CURL_STRETCH makes the falloff 2.5 times slower along the axis than across
		// it. (ux, uz) is taken as unit length.
		float along = (dx * ux + dz * uz) / CURL_STRETCH;
		float across = -dx * uz + dz * ux;
		// Drive is 1 at the centre and e^-1 one radius away across the axis. A zero radius gives
		// NaN at the centre, so inert curls keep radius 1.
		float drive = (float)Math.exp(
				-(along * along + across * across) / (radius * radius));
		float angle = twist * drive;
		float c = (float)Math.cos(angle);
		float s = (float)Math.sin(angle);
		return new float[] {
				startX + dx * c - dz * s,
				startZ + dx * s + dz * c };
	}

	/// How much a curl is stretched along its axis, as a multiple of its radius.
	public static final float CURL_STRETCH = 2.5F;

	/// Builds the aurora for a night; the same night always gives the same aurora.
	public static CinematicAurora create(long night) {

		// The same night gives the same seed and so the same aurora. Curls use their own stream so
		// they never shift the ribbon draws.
		IRandomizer r = Randomizer.create(Mixers.splitMix64(night ^ SALT));
		float heading = r.nextFloat() * Mth.TWO_PI;
		// There is a 35% chance of a horseshoe, with 1 to 2 ribbons. Waves have 2 to 4 ribbons.
		// Both stay within MAX_RIBBONS.
		Layout layout = r.nextInt(100) < 35 ? Layout.HORSESHOE : Layout.WAVES;
		int count = layout == Layout.HORSESHOE ? 1 + r.nextInt(2) : 2 + r.nextInt(3);
		float distance = layout == Layout.HORSESHOE ? r.nextFloat(-100.0F, 100.0F)
				: r.nextFloat(-150.0F, 250.0F);
		float side = r.nextBoolean() ? 1.0F : -1.0F;
		float brightness = r.nextFloat(0.85F, 1.1F);
		IRandomizer curls = Randomizer.create(Mixers.splitMix64(night ^ CURL_SALT));
		ArrayList<Ribbon> out = new ArrayList<>(count);
		for (int i = 0; i < count; ++i) {

			float foldLength = r.nextFloat(350.0F, 800.0F);
			float waveLength = r.nextFloat(120.0F, 260.0F);
			// The first horseshoe ribbon bows 350 to 600 in the direction of its own distance's
			// sign. It is halfway there at along = BOW_LENGTH.
			float bow = layout == Layout.HORSESHOE && i == 0
					? r.nextFloat(350.0F, 600.0F) * (distance < 0.0F ? -1.0F : 1.0F)
					: r.nextFloat(-150.0F, 150.0F);
			// The arguments must follow Ribbon's component order. Nearly all are floats, so a swap
			// would still compile.
			out.add(new Ribbon(
					heading + r.nextFloat(-0.2F, 0.2F),
					distance,
					amplitude(r.nextFloat(0.3F, 0.75F), foldLength), foldLength,
					r.nextFloat() * Mth.TWO_PI, r.nextFloat(0.01F, 0.03F) * sign(r),
					amplitude(r.nextFloat(0.1F, 0.3F), waveLength), waveLength,
					r.nextFloat(1.5F, 5.0F) * sign(r), bow, r.nextFloat(2.0F, 4.0F),
					r.nextFloat(110.0F, 220.0F), brightness, r.nextFloat() * 1000.0F,
					r.nextFloat(0.5F, 2.5F) * sign(r), r.nextFloat(0.3F, 1.0F),
					curl(curls, i)));
			// Every later ribbon steps 70 to 180 to the same side and loses 10 to 40% of the
			// previous ribbon's brightness.
			distance += side * r.nextFloat(70.0F, 180.0F);
			brightness *= r.nextFloat(0.6F, 0.9F);
		}
		// CinematicAuroraMotion detects a new aurora by list identity, so this list instance must
		// stay the one `ribbons()` returns.
		return new CinematicAurora(night, layout, List.copyOf(out));
	}

	private static Curl curl(IRandomizer r, int i) {

		boolean curls = r.nextInt(100) < (i == 0 ? FIRST_CURL_CHANCE : CURL_CHANCE);
		float radius = r.nextFloat(25.0F, 60.0F);
		// Every field is drawn even when the ribbon gets no curl. This way each ribbon uses the
		// same number of draws, and later curls do not shift.
		Curl model = new Curl(
				r.nextFloat(-350.0F, 350.0F),
				r.nextFloat(0.4F, 1.0F) * sign(r) * radius,
				radius,
				r.nextFloat(2.0F, 3.2F) * sign(r),
				r.nextFloat() * Mth.TWO_PI,
				r.nextFloat(0.02F, 0.05F));
		return curls ? model : Curl.NONE;
	}

	/// A ribbon's distance, drawn in by up to SURGE_DRAW at full surge.
	public static float distanceAt(Ribbon ribbon, float surge) {

		// Surge 1 scales the distance by 0.4; surge 0.5 scales it by 0.7. Surge outside 0 to 1 is
		// clamped.
		return ribbon.distance() * (1.0F - SURGE_DRAW * Math.clamp(surge, 0.0F, 1.0F));
	}

	public static float lowerEdgeAt(float surge) {

		// The edge goes from 100 at rest to 88 at full surge.
		return LOWER_EDGE - EDGE_DROP * Math.clamp(surge, 0.0F, 1.0F);
	}

	private static float amplitude(float targetSlope, float wavelength) {

		// Picks the amplitude whose peak slope 2πA/λ equals targetSlope. For example, slope 0.5
		// with λ 628 gives A ≈ 50.
		return targetSlope * wavelength / Mth.TWO_PI;
	}

	private static float sign(IRandomizer r) {

		return r.nextBoolean() ? 1.0F : -1.0F;
	}
}
