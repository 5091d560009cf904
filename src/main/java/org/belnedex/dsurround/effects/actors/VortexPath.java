package org.belnedex.dsurround.effects.actors;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * A vortex column's travel and rhythm: the path it follows and the shape of
 * the column above it.
 *
 * <p>The column strolls off on a heading that strays from downwind, weaves from
 * side to side as it goes, and fades in at birth and out at death. The column
 * trails its foot with height and sways up the stem.
 *
 * <p>Everything is derived from the birth seed and the age, so the path is the
 * same regardless of how often it is re-evaluated.
 */
public final class VortexPath implements ActorPath {

    /**
     * The per-kind tuning.
     *
     * @param minLifetime  shortest life, in ticks
     * @param maxLifetime  longest life, in ticks
     * @param fadeTicks    ticks spent easing in at birth and out at death
     * @param minSpeed     slowest glide, in blocks a tick
     * @param maxSpeed     fastest glide
     * @param offWind      radians the heading may stray off straight downwind
     * @param minWeave     narrowest side-to-side weave, in blocks
     * @param maxWeave     widest side-to-side weave
     * @param minHeight    shortest column, in blocks
     * @param maxHeight    tallest
     * @param baseRadius   radius of the foot of the column, in blocks
     * @param topShare     the tip's radius as a fraction of the column's height (never below the foot's)
     * @param flare        exponent of taper; &gt;1 flares the skirt wide, &lt;1 keeps the stem straight
     * @param spinSpeed    spin of the wall, divided by the radius
     * @param trailTicks   ticks the tip trails the foot at its full reach
     * @param trailBend    exponent of how the trail grows up the column
     * @param sway         scale of the horizontal sway carried up the stem; 0 straightens it
     */
    public record Shape(
            int minLifetime,
            int maxLifetime,
            int fadeTicks,

            double minSpeed,
            double maxSpeed,
            float offWind,
            double minWeave,
            double maxWeave,

            float minHeight,
            float maxHeight,
            float baseRadius,
            float topShare,
            float flare,
            float spinSpeed,
            float trailTicks,
            float trailBend,
            float sway) {
    }

    /** Moderate slew, a lazy weave, a squat broad spout. */
    public static final Shape DUST_DEVIL = new Shape(750, 1650, 200, 0.03, 0.08, 0.6F, 2.0, 7.0, 9F, 18F, 0.6F,
            0.20F, 1.6F, 0.45F, 70F, 1.4F, 1.6F);
    /** A smaller column with a slimmer neck. */
    public static final Shape SNOWSPOUT  = new Shape(600, 1400, 160, 0.04, 0.10, 0.5F, 2.0, 6.0,  7F, 15F, 0.6F,
            0.22F, 1.6F, 0.50F, 60F, 1.4F, 1.4F);
    /** A slow pillar whose heading may stray in any direction. */
    public static final Shape FIRESPOUT  = new Shape(800, 1800, 200, 0.02, 0.05, 3.14F,
                    2.0, 6.0, 10F, 22F, 0.8F,
                    0.15F, 1.5F, 0.60F, 60F, 1.4F, 1.5F);
    /**
     * The waterspout: a tall, wide funnel that keeps close to downwind, flares
     * towards its top, trails its tip a long way behind the foot and sways widely
     * up the stem.
     */
    public static final Shape WATERSPOUT = new Shape(900, 2400, 300, 0.02, 0.06, 0.4F, 3.0, 10.0, 60F, 130F, 2.0F, 0.06F,
            2.5F, 0.6F, 400F, 1.2F, 6F);

    /** Range of the weave's period, in ticks. */
    private static final float MIN_WEAVE_TICKS = 200F;
    private static final float MAX_WEAVE_TICKS = 420F;

    /**
     * The stem's sway, carried up the column: an independent sinusoid per axis,
     * rolling faster than the weave of the whole path. Its scale comes from the
     * shape ({@link Shape#sway}).
     */
    private static final float MIN_SWAY_TICKS = 90F;
    private static final float MAX_SWAY_TICKS = 160F;
    /** How fast the sway's phase shifts up the stem, per fraction of the height. */
    private static final float SWAY_CLIMB = 2.5F;

    /** The amplitude of the strength's waver, and its rate in radians per tick. */
    private static final float WAVER = 0.15F;
    private static final float WAVER_RATE = (float) (Math.PI * 2.0 / 90.0);

    private final Shape shape;
    private final long seed;
    private final float windHeading;
    private final double startX;
    private final double startZ;

    /** The base way (unit heading) and speed, as start plus way times speed times age. */
    private final double wayX;
    private final double wayZ;
    private final double speed;

    /** The sideways meander: amplitude in blocks, rate in radians per tick, and its start phase. */
    private final double weave;
    private final float weaveRate;
    private final float weavePhase;

    /** The phase of the strength's slow waver. */
    private final float waverPhase;

    /** The stem's own sway up the column, each axis apart, drawn from the seed. */
    private final float swayRateX;
    private final float swayRateZ;
    private final float swayPhaseX;
    private final float swayPhaseZ;

    private final int lifetime;
    private final float height;
    private final float topRadius;

    /** The sense of the spin, +1 or -1. */
    private final float spin;

    /** A column of this kind, starting at the given position. */
    public static VortexPath of(Shape shape, double startX, double startZ, long seed, float windHeading) {
        // NaN marks that no height was fixed, so the constructor keeps the height it draws from
        // the seed.
        return new VortexPath(shape, startX, startZ, seed, windHeading, Float.NaN);
    }

    /**
     * The same column — same seed, so its heading, weave and timing are the ones
     * already drawn — but with the height fixed to {@code height}.
     */
    public VortexPath withHeight(float height) {
        // The same seed gives the same draws in the same order, so only the height, and the top
        // radius that follows from it, can differ.
        return new VortexPath(shape, startX, startZ, seed, windHeading, height);
    }

    private VortexPath(Shape shape, double startX, double startZ, long seed, float windHeading, float height) {
        // Every value below comes from one seeded sequence, so the order of the draws is part of
        // the path. Moving, adding or dropping a draw changes every column built from a given
        // seed.
        final IRandomizer random = Randomizer.create(seed);
        this.shape = shape;
        this.seed = seed;
        this.windHeading = windHeading;
        this.startX = startX;
        this.startZ = startZ;

        // The heading strays up to offWind radians either way of downwind.
        final float heading = windHeading + (random.nextFloat() * 2F - 1F) * shape.offWind();
        this.wayX = Mth.cos(heading);
        this.wayZ = Mth.sin(heading);
        this.speed = Mth.lerp(random.nextDouble(), shape.minSpeed(), shape.maxSpeed());

        this.weave = Mth.lerp(random.nextDouble(), shape.minWeave(), shape.maxWeave());
        // A period drawn halfway between 200 and 420 is 310 ticks, a rate of about 0.0203 radians
        // a tick.
        this.weaveRate = (float) (Math.PI * 2.0) / Mth.lerp(random.nextFloat(), MIN_WEAVE_TICKS, MAX_WEAVE_TICKS);
        this.weavePhase = random.nextFloat() * (float) (Math.PI * 2.0);

        this.waverPhase = random.nextFloat() * (float) (Math.PI * 2.0);

        // The range is inclusive, so DUST_DEVIL lives 750 to 1650 ticks. maxLifetime must not be
        // below minLifetime, or the bound passed to nextInt is not positive.
        this.lifetime = shape.minLifetime()
                + random.nextInt(shape.maxLifetime() - shape.minLifetime() + 1);

        // A fixed height if one was given, else a natural one of its kind. The
        // height is always drawn so the random sequence stays the same.
        final float drawnHeight = Mth.lerp(random.nextFloat(), shape.minHeight(), shape.maxHeight());
        // At least one block, so up() never divides by zero and the height stays positive.
        this.height = Float.isNaN(height) ? drawnHeight : Math.max(1F, height);
        // A WATERSPOUT 100 blocks tall gets a 6-block tip (100 × 0.06). A DUST_DEVIL 9 blocks tall
        // would get 1.8, which is still above its 0.6 foot.
        this.topRadius = Math.max(shape.baseRadius(), this.height * shape.topShare());
        this.spin = random.nextBoolean() ? 1F : -1F;

        this.swayRateX = (float) (Math.PI * 2.0) / Mth.lerp(random.nextFloat(), MIN_SWAY_TICKS, MAX_SWAY_TICKS);
        this.swayRateZ = (float) (Math.PI * 2.0) / Mth.lerp(random.nextFloat(), MIN_SWAY_TICKS, MAX_SWAY_TICKS);
        this.swayPhaseX = random.nextFloat() * (float) (Math.PI * 2.0);
        this.swayPhaseZ = random.nextFloat() * (float) (Math.PI * 2.0);
    }

    public Shape shape() {
        return this.shape;
    }

    @Override
    public int lifetime() {
        return this.lifetime;
    }

    /** The column's height in blocks above the foot. */
    public float height() {
        return this.height;
    }

    /** The foot's position along the path at {@code age}. */
    @Override
    public double x(float age) {
        // The weave is applied along the heading turned a quarter turn, so it moves the foot
        // sideways and never speeds or slows it along the way.
        return this.startX + this.wayX * this.speed * age - this.wayZ * weaveAt(age);
    }

    /** The foot's position along the path at {@code age}. */
    @Override
    public double z(float age) {
        return this.startZ + this.wayZ * this.speed * age + this.wayX * weaveAt(age);
    }

    /**
     * The column's centreline at {@code h} blocks above the foot, at {@code age}
     * ticks of life: the ground path as it was a trail of ticks ago, plus the sway
     * carried up the stem. A column with no trail and no sway stands straight
     * above the foot. Purely horizontal.
     */
    public double axisX(float h, float age) {
        final float up = up(h);
        // Trail and sway are both zero at the foot (up = 0), so the axis meets x(age) there. At
        // the tip the sway reaches the full shape.sway(). Early in life the tip reads the path at
        // a negative age, which carries the straight line and weave back behind the start.
        return x(age - trail(up)) + this.shape.sway() * up * up
                * Mth.sin(age * this.swayRateX - up * SWAY_CLIMB + this.swayPhaseX);
    }

    /** The horizontal centreline at {@code h} blocks above the foot. */
    public double axisZ(float h, float age) {
        final float up = up(h);
        return z(age - trail(up)) + this.shape.sway() * up * up
                * Mth.sin(age * this.swayRateZ - up * SWAY_CLIMB + this.swayPhaseZ);
    }

    /** How far up the column {@code h} is, as a fraction clamped to 0..1. */
    private float up(float h) {
        return Mth.clamp(h / this.height, 0F, 1F);
    }

    /** The tick lag of the column at this fraction of the height. */
    private float trail(float up) {
        // For WATERSPOUT at half height, 400 × 0.5^1.2 ≈ 174 ticks of lag.
        return this.shape.trailTicks() * (float) Math.pow(up, this.shape.trailBend());
    }

    /**
     * The meander off the straight way: a sideways offset that is zero at birth,
     * so the column starts where it was placed.
     */
    private double weaveAt(float age) {
        // Subtracting the start phase's sine pins the offset to 0 at age 0. After that it stays
        // within ±2 × weave of the straight way.
        return this.weave * (Mth.sin(age * this.weaveRate + this.weavePhase) - Mth.sin(this.weavePhase));
    }

    public float strength(float age) {
        // No strength at or before birth, or at or after the end of life.
        if (age <= 0F || age >= this.lifetime) {
            return 0F;
        }
        final float fromEnd = Math.min(age, this.lifetime - age);
        // For DUST_DEVIL, 50 ticks from either end gives an envelope of 50/200 = 0.25. The waver
        // then scales it by 0.70 to 1.00 on a 90-tick cycle. A fadeTicks of 0 skips the fade,
        // since fromEnd is positive here.
        final float envelope = Math.min(1F, fromEnd / this.shape.fadeTicks());
        // A slow waver on top of the fade envelope.
        return envelope * (0.85F + WAVER * Mth.sin(age * WAVER_RATE + this.waverPhase));
    }

    // -- the column itself ------------------------------------------------------

    /** The horizontal radius of the skirt at {@code h} blocks above the foot. */
    public float radius(float h) {
        // This is baseRadius at the foot and topRadius at and above the tip. For a WATERSPOUT 100
        // blocks tall at half height, 2 + (6 − 2) × 0.5^2.5 ≈ 2.7 blocks.
        return this.shape.baseRadius() + (this.topRadius - this.shape.baseRadius()) * (float) Math.pow(up(h), this.shape.flare());
    }

    /**
     * The signed spin of the wall at the given radius: it falls off with the
     * radius, never taken below the foot's.
     */
    public float spin(float radius) {
        // The radius is floored at the foot's, so the spin cannot grow without bound as the radius
        // shrinks. For WATERSPOUT at radius 2 it is ±0.3.
        return this.spin * this.shape.spinSpeed() / Math.max(radius, this.shape.baseRadius());
    }

    /** The direction of motion around the column at {@code angle}: a quarter turn in the sense of the spin. */
    public float tangent(float angle, float radius) {
        // If spinSpeed is 0, signum gives 0 and the tangent equals the angle itself.
        return angle + (float) (Math.PI / 2.0) * Math.signum(spin(radius));
    }
}
