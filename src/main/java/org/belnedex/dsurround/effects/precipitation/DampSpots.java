package org.belnedex.dsurround.effects.precipitation;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The damp marks rain leaves where it lands.
 * <p>
 * When a raindrop lands it leaves a darker spot behind that lingers briefly and then dries up.
 * These are the places those spots are drawn.
 */
public final class DampSpots implements PackedMarks.Source {

	/** Darkness of a mark at the peak of its fade-in. */
	static final float PEAK_DARKNESS = 0.35f;
	/** Relative darkness of the mark left by the smallest drop; the largest drop leaves a full one. */
	static final float SMALL_DROP_DARKNESS = 0.4f;

	/** Ticks a mark takes to reach {@link #PEAK_DARKNESS} once it has landed. */
	static final int DARKEN_TICKS = 2;

	/** Ticks the mark of the smallest drop lingers. */
	static final int MIN_LIFETIME = 40; // 2 seconds
	/** Extra lifetime a larger drop leaves behind, on top of {@link #MIN_LIFETIME}. */
	static final int LIFETIME_PER_SIZE = 40; // 2 seconds
	/** Random slice of lifetime per mark so they do not all blink out together. */
	static final int LIFETIME_RANGE = 30; // 1.5 seconds

	/** The smallest half-width of a quad in world units. */
	static final float MIN_HALF_SIZE = 0.06f;
	/** The extra quad half-width a larger drop gets, on top of {@link #MIN_HALF_SIZE}. */
	static final float HALF_SIZE_PER_SIZE = 0.16f;
	/** How much each quad varies from the size the drop calls for. */
	static final float HALF_SIZE_VARIATION = 0.2f;

	/** How far a mark sits above the surface it covers, to avoid z-fighting with it. */
	static final float LIFT = 0.005f;
	/** Random slice of {@link #LIFT} per mark so adjacent quads do not share a depth. */
	static final float LIFT_RANGE = 0.004f;

	private final int capacity;
	final double[] x;
	final float[] y;
	final double[] z;
	final float[] cornerX;
	final float[] cornerZ;
	final int[] age;
	final int[] lifetime;
	final float[] peak;

	int count;

	/** The marks, packed relative to an anchor near the camera. */
	final PackedMarks packed = new PackedMarks();

	public DampSpots(final int capacity) {
		this.capacity = capacity;
		this.x = new double[capacity];
		this.y = new float[capacity];
		this.z = new double[capacity];
		this.cornerX = new float[capacity];
		this.peak = new float[capacity];
		this.cornerZ = new float[capacity];
		this.age = new int[capacity];
		this.lifetime = new int[capacity];
	}

	@Override
	public int count() {
		return this.count;
	}

	/** Forgets every mark. */
	public void clear() {
		this.count = 0;
	}

	/**
	 * Adds a mark where a raindrop landed on a surface, unless there is no room left for it.
	 */
	public void add(final double x, final double surfaceY, final double z, final float dropSize, final RandomSource random) {
		// When the arrays are full the mark is dropped without a trace, so a burst of rain can't
		// grow the arrays past the capacity given at construction.
		if (this.count == this.capacity)
			return;

		// Nothing in this class invalidates packed, so after add, tick or clear the packed copy
		// stays as it was until DropMeshes.Sources#marksChanged is called.
		final int index = this.count++;
		// The factor lies in [0.8, 1.2); a random draw of 0.75 gives 1 + 0.5 * 0.2 = 1.1.
		final float variation = 1.0f + (random.nextFloat() * 2.0f - 1.0f) * HALF_SIZE_VARIATION;
		// For dropSize 0.5 and a factor of 1.0 the half-width is (0.06 + 0.08) * 1.0 = 0.14.
		final float half = (MIN_HALF_SIZE + HALF_SIZE_PER_SIZE * dropSize) * variation;
		// The angle stays within a quarter turn, from 0 up to but not including pi/2.
		final float angle = random.nextFloat() * Mth.HALF_PI;

		this.x[index] = x;
		this.y[index] = (float) surfaceY + LIFT + random.nextFloat() * LIFT_RANGE;
		this.z[index] = z;
		this.cornerX[index] = Mth.cos(angle) * half;
		this.cornerZ[index] = Mth.sin(angle) * half;
		this.age[index] = 0;
		// The cast truncates; for dropSize 0.5 the lifetime is 40 + 20 + 0..29, so 60 to 89 ticks.
		this.lifetime[index] = MIN_LIFETIME + (int) (LIFETIME_PER_SIZE * dropSize) + random.nextInt(LIFETIME_RANGE);
		// The peak runs from 0.4 for dropSize 0 up to 1.0 for dropSize 1; for 0.5 it is 0.7.
		this.peak[index] = SMALL_DROP_DARKNESS + (1.0f - SMALL_DROP_DARKNESS) * dropSize;
	}

	/** Ages the marks by a tick and lets the ones that have dried away go. */
	public void tick() {
		// i is not advanced after a removal, because remove moves the last mark into slot i and
		// that mark still has to be aged this tick.
		for (int i = 0; i < this.count; ) {
			if (++this.age[i] >= this.lifetime[i])
				remove(i);
			else
				i++;
		}
	}

	/** The darkness of a mark at {@code partialTick} partway through a tick. */
	float darkness(final int i, final float partialTick) {
		return this.peak[i] * darknessForAge(this.age[i] + partialTick, this.lifetime[i]);
	}

	/** The darkness of a mark of the given age and lifetime, both in ticks. */
	static float darknessForAge(final float age, final int lifetime) {
		if (age >= lifetime)
			return 0.0f;
		// The mark ramps up over DARKEN_TICKS; at age 1 this is 0.5 and from age 2 it is 1.
		final float darken = Math.min(1.0f, age / DARKEN_TICKS);
		final float remaining = 1.0f - age / lifetime;
		// The fade is quadratic. At age 30 of 60 the result is 0.35 * 1 * 0.5 * 0.5 = 0.0875,
		// before peak scales it.
		return PEAK_DARKNESS * darken * remaining * remaining;
	}

	/**
	 * The marks as they now stand, packed again only when they are stale.
	 *
	 * @param cameraX the x of the camera the positions are packed around.
	 * @param cameraY the y of the camera the positions are packed around.
	 * @param cameraZ the z of the camera the positions are packed around.
	 * @return the packed marks.
	 */
	PackedMarks packed(final double cameraX, final double cameraY, final double cameraZ) {
		this.packed.packIfStale(this, cameraX, cameraY, cameraZ);
		return this.packed;
	}

	@Override
	public void pack(final int i, final float[] r, final int at, final double anchorX, final double anchorY, final double anchorZ) {
		// The anchor is subtracted in double before the cast to float, so positions far from the
		// origin keep their precision near the camera.
		r[at] = (float) (this.x[i] - anchorX);
		r[at + 1] = (float) (this.y[i] - anchorY);
		r[at + 2] = (float) (this.z[i] - anchorZ);
		r[at + 3] = this.peak[i];
		r[at + 4] = this.age[i];
		r[at + 5] = this.lifetime[i];
		r[at + 6] = this.cornerX[i];
		r[at + 7] = this.cornerZ[i];
		// The remaining slots of the record are unused by the spots
		r[at + 8] = 0.0f;
		r[at + 9] = 0.0f;
		r[at + 10] = 0.0f;
		r[at + 11] = 0.0f;
	}

	/** Removes a mark by moving the last one into its place. */
	private void remove(final int i) {
		// Marks do not keep their order. When i is the last slot it is copied onto itself, and the
		// count has already dropped.
		final int last = --this.count;
		this.x[i] = this.x[last];
		this.y[i] = this.y[last];
		this.z[i] = this.z[last];
		this.cornerX[i] = this.cornerX[last];
		this.cornerZ[i] = this.cornerZ[last];
		this.age[i] = this.age[last];
		this.lifetime[i] = this.lifetime[last];
		this.peak[i] = this.peak[last];
	}
}
