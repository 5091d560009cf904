package org.belnedex.dsurround.runtime.weather;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * The ambient wind: a speed in blocks per tick and a bearing in degrees, clockwise from north (0) through east
 * (90), naming where the wind blows toward. Each tick it eases toward the weather's wind: a breeze picked per day,
 * stronger with the rain, stronger still in thunder and dust, with gusts while it storms. A speed or bearing set by
 * command holds until cleared.
 */
public final class Wind {

    /** The speed of a full storm's wind, which 100 percent stands for. */
    static final float FULL_STORM_SPEED = 0.3F;
    /** The share of a full storm's wind the calmest and the breeziest days pick from. */
    static final float CALM_BREEZE = 0.05F;
    static final float STIFF_BREEZE = 0.35F;
    /** Extra share of a full storm's wind in thunder, and in a dust storm. */
    static final float THUNDER_EXTRA = 0.5F;
    static final float DUST_EXTRA = 0.3F;
    /** The share of the way to its target the wind moves each tick. */
    static final float EASE = 0.01F;
    /** How much a gust adds to the speed at its peak, at full rain. */
    static final float GUST_STRENGTH = 0.6F;
    /** The chance a gust starts on a tick at full rain, and how long gusts last. */
    static final float GUST_CHANCE = 0.01F;
    static final int GUST_TICKS = 60;

    private static final long DAY_SALT = 0x3C6E_F372_FE94_F82BL;
    private static final List<String> COMPASS_POINTS = List.of("north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest");

    private float speed;
    private float bearing;
    private float setSpeed = Float.NaN;
    private float setBearing = Float.NaN;
    /** The ticks left of the current gust, and its length and strength. */
    private int gustLeft;
    private int gustLength;
    private float gustPeak;
    /** How far gusts reach around the listener, in blocks. */
    private float reach = 16F;

    public float speed() {
        return Float.isNaN(this.setSpeed) ? this.speed : this.setSpeed;
    }

    public float bearing() {
        return Float.isNaN(this.setBearing) ? this.bearing : this.setBearing;
    }

    /** The east part of the wind's direction. */
    public float directionX() {
        return Mth.sin(this.bearing() * Mth.DEG_TO_RAD);
    }

    /** The south part of the wind's direction. */
    public float directionZ() {
        return -Mth.cos(this.bearing() * Mth.DEG_TO_RAD);
    }

    /** The wind's velocity along x, in blocks per tick. */
    public float x() {
        return this.speed() * this.directionX();
    }

    /** The wind's velocity along z, in blocks per tick. */
    public float z() {
        return this.speed() * this.directionZ();
    }

    public boolean isGusting() {
        return this.gustLeft > 0;
    }

    /**
     * The factor a gust scales the speed by at an offset from the listener: the gust swells and fades over its
     * length, and its front passes along the wind, so spots downwind feel it a little later. 1 without a gust.
     */
    public float gustFactor(final float offsetX, final float offsetZ) {
        if (this.gustLeft <= 0)
            return 1F;
        // How far downwind the spot lies, as a share of the gust's reach.
        final float along = (offsetX * this.directionX() + offsetZ * this.directionZ()) / Math.max(1F, this.reach);
        final float phase = Mth.clamp((this.gustLength - this.gustLeft) / (float) this.gustLength - along * 0.25F, 0F, 1F);
        return 1F + this.gustPeak * Mth.sin(phase * Mth.PI);
    }

    /** Sets how far gusts reach around the listener, in blocks. */
    public void setReach(final float reach) {
        this.reach = reach;
    }

    public boolean isSet() {
        return !Float.isNaN(this.setSpeed) || !Float.isNaN(this.setBearing);
    }

    public void setSpeed(final float speed) {
        this.setSpeed = speed;
    }

    public void setBearing(final float bearing) {
        this.setBearing = bearing;
    }

    /** Drops a set speed and bearing; the wind eases from them back to the weather's. */
    public void clearSet() {
        if (!Float.isNaN(this.setSpeed))
            this.speed = this.setSpeed;
        if (!Float.isNaN(this.setBearing))
            this.bearing = this.setBearing;
        this.setSpeed = this.setBearing = Float.NaN;
    }

    /**
     * Moves the wind a tick toward the weather's.
     *
     * @param rain       the rain level, 0 to 1
     * @param thundering whether it thunders
     * @param dusty      whether a dust storm blows at the listener
     * @param day        the day, which picks the breeze and its bearing
     */
    public void tick(final float rain, final boolean thundering, final boolean dusty, final long day, final IRandomizer random) {
        final var today = Randomizer.create(Mixers.splitMix64(day ^ DAY_SALT));
        final float breeze = Mth.lerp(today.nextFloat(), CALM_BREEZE, STIFF_BREEZE);
        final float dayBearing = today.nextFloat() * 360F;
        final float storm = Mth.clamp(rain, 0F, 1F);
        float share = Mth.lerp(storm, breeze, 1F);
        if (thundering)
            share += THUNDER_EXTRA;
        if (dusty)
            share += DUST_EXTRA;
        this.speed += (share * FULL_STORM_SPEED - this.speed) * EASE;
        this.bearing = normalized(this.bearing + Mth.wrapDegrees(dayBearing - this.bearing) * EASE);

        if (this.gustLeft > 0)
            this.gustLeft--;
        else if (storm > 0F && random.nextFloat() < GUST_CHANCE * storm) {
            this.gustLength = this.gustLeft = GUST_TICKS + random.nextInt(GUST_TICKS);
            this.gustPeak = GUST_STRENGTH * storm * (0.5F + random.nextFloat() * 0.5F);
        }
    }

    private static float normalized(final float bearing) {
        return (bearing % 360F + 360F) % 360F;
    }

    /** The names of the compass points, clockwise from north. */
    public static Iterable<String> compassPoints() {
        return COMPASS_POINTS;
    }

    /** The compass point nearest a bearing. */
    public static String compassPoint(final float bearing) {
        final int sector = Math.round(normalized(bearing) / 45F) % COMPASS_POINTS.size();
        return COMPASS_POINTS.get(sector);
    }

    /** The bearing of a compass point. */
    public static float bearingOf(final String point) {
        final int index = COMPASS_POINTS.indexOf(point.toLowerCase(Locale.ROOT));
        if (index < 0)
            throw new IllegalArgumentException("Not a compass point: " + point);
        return index * 45F;
    }

    /** A speed as a percentage of a full storm's wind. */
    public static int percentOfFullStorm(final float speed) {
        return Math.round(speed / FULL_STORM_SPEED * 100F);
    }

    /** The speed that is the given percentage of a full storm's wind. */
    public static float speedOfPercent(final int percent) {
        return percent / 100F * FULL_STORM_SPEED;
    }
}
