package org.belnedex.dsurround.effects.precipitation;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Snow flecks that have landed on a surface - the top of a block or one of its four side
 * faces - and stay there, melting away, until their lifetime is up.
 * <p>
 * The flecks are held as parallel arrays; when one expires the last one takes its slot.
 * {@link #packed(double, double, double)} hands them out as records relative to the
 * camera.
 */
public final class SnowFlecks implements PackedMarks.Source {

    // the faces a fleck can sit on
    public static final byte FACE_TOP   = 0;
    /**
     * These values are packed as floats into each record and must match the FACE_* defines in
     * PrecipitationShaders.gpuMarks.
     */
    public static final byte FACE_WEST  = 1;
    public static final byte FACE_EAST  = 2;
    public static final byte FACE_NORTH = 3;
    public static final byte FACE_SOUTH = 4;

    // a fleck's lifetime in ticks
    static final int MIN_LIFETIME   = 30;
    /**
     * nextInt is exclusive, so a lifetime runs from 30 to 69 ticks.
     */
    static final int LIFETIME_RANGE = 40;

    // the share of its lifetime a fleck stays whole before it starts melting
    static final float WHOLE_SHARE = 0.4F;

    // the size a fully melted fleck shrinks to
    static final float MELTED_SIZE = 0.5F;

    // how far a fleck is lifted off its surface
    static final float LIFT       = 0.006F;
    /**
     * A lift runs from 0.006 to just under 0.010 blocks off the surface.
     */
    static final float LIFT_RANGE = 0.004F;

    private final int    capacity;
    final         double[] x;
    final         float[]  y;
    final         double[] z;

    final float[] turnCos;
    final float[] turnSin;
    final float[] size;
    final float[] variant;
    final int[]   age;
    final int[]   lifetime;
    final int[]   light;
    final byte[]  face;
    /**
     * Slots 0 to count - 1 are live; their order is not kept across tick.
     */
    int           count;

    // the records handed out for drawing; see PackedMarks
    final PackedMarks packed;

    public SnowFlecks(final int capacity) {
		this.packed = new PackedMarks();
		this.capacity = capacity;
		this.x = new double[capacity];
        this.y = new float[capacity];
        this.z = new double[capacity];
        this.turnCos = new float[capacity];
        this.turnSin = new float[capacity];
        this.size = new float[capacity];
        this.variant = new float[capacity];
        this.age = new int[capacity];
        this.lifetime = new int[capacity];
        this.light = new int[capacity];
        this.face = new byte[capacity];
    }

    @Override
    public int count() {
		return this.count;
	}

    public void clear() {
		this.count = 0;
	}

    /** Adds a fleck on the top of a surface. */
    public void add(final double x, final double surfaceY, final double z, float size, float variant, final int light, final RandomSource random) {
		this.add(x, surfaceY, z, SnowFlecks.FACE_TOP, size, variant, light, random);
	}

    /**
	 * Adds a fleck that has landed on {@code face} at {@code (x, y, z)}, lifted a little
	 * off the face with a random turn and lifetime; if no slot is left it is dropped.
	 */
    public void add(final double x, final double y, final double z, final byte face, final float size, final float variant, final int light, final RandomSource random) {
		// When full the new fleck is dropped; no older fleck is evicted.
		if (this.count == this.capacity)
			return;
		final int i = this.count++;
		final float angle = random.nextFloat() * Mth.TWO_PI;
		final float lift = SnowFlecks.LIFT + random.nextFloat() * SnowFlecks.LIFT_RANGE;
		// Side faces are pushed out along their x or z normal, and only the top face is lifted in
		// y.
		this.x[i] = x + normalX(face) * lift;
		this.y[i] = (float) y + (face == SnowFlecks.FACE_TOP ? lift : 0.0F);
		this.z[i] = z + normalZ(face) * lift;
		this.face[i] = face;
		this.turnCos[i] = Mth.cos(angle);
		this.turnSin[i] = Mth.sin(angle);
		this.size[i] = size;
		this.variant[i] = variant;
		this.age[i] = 0;
		this.lifetime[i] = SnowFlecks.MIN_LIFETIME + random.nextInt(SnowFlecks.LIFETIME_RANGE);
		this.light[i] = light;
	}

    /** Ages every fleck; an expired one is replaced by the last. */
    public void tick() {
	    // i is not advanced after a swap, so the fleck moved in from the end is still aged exactly
	    // once this tick.
	    for (int i = 0; i < count; ) {
		    if (++this.age[i] >= this.lifetime[i]) {
			    final int last = --count;
			    this.x[i] = this.x[last];
			    this.y[i] = this.y[last];
			    this.z[i] = this.z[last];
			    this.turnCos[i] = this.turnCos[last];
			    this.turnSin[i] = this.turnSin[last];
			    this.size[i] = this.size[last];
			    this.variant[i] = this.variant[last];
			    this.age[i] = this.age[last];
			    this.lifetime[i] = this.lifetime[last];
			    this.light[i] = this.light[last];
			    this.face[i] = this.face[last];
		    } else {
			    i++;
		    }
	    }
    }

    static int normalX(final byte face) {
		return face == SnowFlecks.FACE_WEST ? -1 : face == SnowFlecks.FACE_EAST ? 1 : 0;
	}

    static int normalZ(final byte face) {
		return face == SnowFlecks.FACE_NORTH ? -1 : face == SnowFlecks.FACE_SOUTH ? 1 : 0;
	}

    /** How much of a fleck is left: 1 while whole, falling to 0 as it melts. */
    float remaining(final int i, final float partialTick) {
		return SnowFlecks.remainingForAge(this.age[i] + partialTick, this.lifetime[i]);
	}

    static float remainingForAge(final float age, final int lifetime) {
		if (age >= lifetime)
			return 0.0F;

		final float share = age / lifetime;
		// Example: lifetime 50, age 35 gives share 0.7, melting (0.7 - 0.4) / 0.6 = 0.5, remaining
		// 0.5. Up to age 20 the result is 1.
		final float melting = (share - SnowFlecks.WHOLE_SHARE) / (1.0F - SnowFlecks.WHOLE_SHARE);
        return 1.0F - Mth.clamp(melting, 0.0F, 1.0F);
    }

    /** The size factor for what is left, from the melted size up to full size. */
    static float sizeFor(final float remaining) {
		// Example: remaining 0.5 gives size 0.75; remaining 0 gives 0.5.
		return Mth.lerp(remaining, SnowFlecks.MELTED_SIZE, 1.0F);
	}

    /** The flecks packed relative to {@code (eyeX, eyeY, eyeZ)}. */
    PackedMarks packed(final double eyeX, final double eyeY, final double eyeZ) {
		this.packed.packIfStale(this, eyeX, eyeY, eyeZ);
		// The same PackedMarks instance is returned on every call.
		return this.packed;
	}

    @Override
    public void pack(final int i, final float[] floats, int at, double eyeX, double eyeY, double eyeZ) {
		// The subtraction is done in double before the cast, which keeps precision far from the
		// origin. Each record is 12 floats, that is 3 texels.
		floats[at] = (float) (this.x[i] - eyeX);
		floats[at + 1] = (float) (this.y[i] - eyeY);
		floats[at + 2] = (float) (this.z[i] - eyeZ);
		floats[at + 3] = this.face[i];
		floats[at + 4] = this.age[i];
		floats[at + 5] = this.lifetime[i];
		floats[at + 6] = this.size[i];
		floats[at + 7] = this.variant[i];
		floats[at + 8] = this.turnCos[i];
		floats[at + 9] = this.turnSin[i];
		floats[at + 10] = PackedDrops.whole(this.light[i]);
		// Padding that fills the third texel.
		floats[at + 11] = 0.0F;
	}
}
