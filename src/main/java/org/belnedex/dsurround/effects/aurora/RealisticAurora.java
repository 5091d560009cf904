package org.belnedex.dsurround.effects.aurora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * The morphology of one night's aurora arcs — a deterministic pure function of the night
 * index, so every player under the same night sees the same display.
 */
public record RealisticAurora(long night, AuroraActivity activity, AuroraColor color, float colorRoll,
                              float declination, float onset, float peakLength, List<Arc> arcs) {

    // Earth radius and the lower edge of the emission band, in kilometres, and the tilt of the
    // magnetic field lines.
    public static final float EARTH_RADIUS = 6371f;
    public static final float LOWER_EDGE = 105f;
    public static final float FIELD_TILT = 0.23f;

    public static final int MAX_ARCS = 4;
    /**
     * Each salt seeds its own random stream from the night, so extra draws on one stream never
     * shift the values drawn from another.
     */
    private static final long SHAPE_SALT = 0x7265616CL;
    private static final long ACTIVITY_SALT = 0x61637476L;
    private static final long COLOR_SALT = 0x636F6C72L;
    private static final long DECLINATION_SALT = 0x6465636CL;
    private static final long BOW_SALT = 0x626F7773L;
    private static final long NEAR_SALT = 0x6E656172L;
    /** Largest tilt of the arcs, in radians, either way. */
    public static final float MAX_DECLINATION = 20f * Mth.DEG_TO_RAD;
    /** Along-arc distance at which an arc's bow reaches half its depth. */
    public static final float BOW_LENGTH = 600f;

    // Largest bow depth of an arc, either way.
    static final float MAX_BOW = 320f;

    /** Scale applied to the sunlit colour. */
    static final float SUNLIT = 0.5f;

    /** Cap on the shadow height (km). */
    static final float MAX_SHADOW = 5000f;

    /** Washout at a full moon at the zenith. */
    static final float MOON_WASHOUT = 0.06f;

    /** Fold-wave phase drift per unit of time. */
    public static final float FOLD_DRIFT = 0.01f;

    /** Ray-curl wavelength. */
    public static final float CURL_WAVELENGTH = 25f;

    // No arc is placed beyond this distance.
    static final float FARTHEST = 750f;
    // Percent chance that the first arc sits in the near range instead of the far range.
    static final int NEAR_CHANCE = 25;
    static final float NEAR_NEAREST = 90f;
    static final float NEAR_FARTHEST = 200f;
    static final float FAR_NEAREST = 220f;
    static final float FAR_FARTHEST = 450f;

    /**
     * The slope rolls in create top out at 0.35 + 0.25 + 0.1 = 0.7, so steepest() of a generated
     * arc never exceeds this.
     */
    static final float MAX_SLOPE = 0.7f;

    // How far the arcs approach through growth, and the lengths of the breakup and recovery
    // phases in lifecycle progress.
    static final float GROWTH_DRIFT = 40f;
    static final float BREAKUP_LENGTH = 0.03f;
    static final float RECOVERY_DECAY = 0.08f;

    // Base emission gains before the activity surge.
    static final float BASE_RED = 0.35f;
    static final float BASE_FRINGE = 0.05f;
    static final float FIELD_BEYOND = 0.6f;

    /** Which beat of the substorm lifecycle a moment is in. */
    public enum Phase {
        GROWTH,
        BREAKUP,
        EXPANSION,
        RECOVERY
    }

    /**
     * One standing arc: its distance, fold, wave and curl shape, brightness, thickness, ray
     * motion and bow.
     */
    public record Arc(float distance, float foldAmplitude, float foldWavelength, float phase, float waveAmplitude,
                      float waveWavelength, float waveSpeed, float curlAmplitude, float brightness, float thickness,
                      float rayOffset, float raySpeed, float bow) {

        /**
         * Northward position of the arc at along-arc position {@code along}, after the
         * approach, fold, wave and curl offsets and the bow.
         */
        public float northAt(float along, float time, float approach, float wave, float curl) {
            float north = this.distance - approach;
            // Only the fold drifts with time here; the wave and curl move through the offsets the
            // caller passes.
            north -= this.foldAmplitude * (float) Math.sin(along * Mth.TWO_PI / this.foldWavelength + this.phase + time * FOLD_DRIFT);
            north -= this.waveAmplitude * (float) Math.sin((along - wave) * Mth.TWO_PI / this.waveWavelength);
            north -= this.curlAmplitude * (float) Math.sin((along - curl) * Mth.TWO_PI / CURL_WAVELENGTH + this.phase * 3f);
            return north + bowAt(along);
        }

        /** Bow offset at along-arc position {@code along}. */
        public float bowAt(float along) {
            final float a2 = along * along;
            // Zero at along 0, half the bow at BOW_LENGTH, and approaching the full bow far out.
            // For example, 600 gives 360000 / 720000 = 0.5.
            return this.bow * a2 / (a2 + BOW_LENGTH * BOW_LENGTH);
        }

        /** Largest combined offset of the fold, wave and curl. */
        public float reach() {
            // Each sine is bounded by 1, so the sum of the amplitudes bounds the total offset.
            return this.foldAmplitude + this.waveAmplitude + this.curlAmplitude;
        }

        /** Upper bound on the combined slope of the fold, wave and curl. */
        public float steepest() {
            // The slope of A·sin(2πx/λ) peaks at 2πA/λ. Since amplitude() is built from a slope
            // roll, this sums the three rolled slopes.
            return Mth.TWO_PI * (this.foldAmplitude / this.foldWavelength + this.waveAmplitude / this.waveWavelength
                    + this.curlAmplitude / CURL_WAVELENGTH);
        }
    }

    /**
     * What one moment of the lifecycle means for the render: phase, surge, arc approach,
     * brightness, ray shaping and colour gains.
     */
    public record Moment(Phase phase, float surge, float approach, float gain, float speed, float rayContrast,
                         float pulse, float red, float fringe, float lowerEdge, float green, float rayField,
                         float fieldNorth, float fieldWidth) {
    }

    /** Builds the night's display from the night index alone. */
    public static RealisticAurora create(long night, int stormChance) {
        final AuroraActivity activity = activityOf(night, stormChance);
        final float colorRoll = Randomizer.create(Mixers.splitMix64(night ^ COLOR_SALT)).nextFloat();
        final float declination = Randomizer.create(Mixers.splitMix64(night ^ DECLINATION_SALT))
                .nextFloat(-MAX_DECLINATION, MAX_DECLINATION);
        final IRandomizer bows = Randomizer.create(Mixers.splitMix64(night ^ BOW_SALT));
        final IRandomizer nearness = Randomizer.create(Mixers.splitMix64(night ^ NEAR_SALT));
        final IRandomizer random = Randomizer.create(Mixers.splitMix64(night ^ SHAPE_SALT));
        final int roll = random.nextInt(100);
        // This gives 40% one arc, 35% two, 20% three and 5% four.
        int count = roll < 40 ? 1 : roll < 75 ? 2 : roll < 95 ? 3 : 4;
        if (activity == AuroraActivity.STORM)
            count = Math.max(count, 2);
        final float onset = random.nextFloat(0.3f, 0.6f);
        final float peakLength = random.nextFloat(0.1f, 0.2f);
        final List<Arc> arcs = new ArrayList<>(count);
        // The far distance is always drawn from the shape stream, even when the near range wins.
        // This keeps every later shape draw the same either way.
        float distance = random.nextFloat(FAR_NEAREST, FAR_FARTHEST);
        // Nearness uses its own stream, so taking the near branch does not consume shape draws.
        if (nearness.nextInt(100) < NEAR_CHANCE)
            distance = nearness.nextFloat(NEAR_NEAREST, NEAR_FARTHEST);
        float brightness = random.nextFloat(0.8f, 1.1f);
        // The first arc lies at most 450 out, so at least one arc is always made. Later arcs stop
        // once the distance passes FARTHEST. For example, 450 plus steps of 140 and 140 reaches
        // 730, and one more step exceeds 750, so the list can be shorter than count.
        for (int i = 0; i < count && distance <= FARTHEST; i++) {
            final float foldWavelength = random.nextFloat(300f, 800f);
            final float waveWavelength = random.nextFloat(100f, 220f);
            // Java evaluates arguments left to right, so reordering these draws reshapes every
            // night's arcs.
            arcs.add(new Arc(distance, amplitude(random.nextFloat(0.1f, 0.35f), foldWavelength), foldWavelength,
                    random.nextFloat() * Mth.TWO_PI, amplitude(random.nextFloat(0.06f, 0.25f), waveWavelength),
                    waveWavelength, random.nextFloat(1f, 4f) * (random.nextBoolean() ? 1f : -1f),
                    amplitude(random.nextFloat(0.02f, 0.1f), CURL_WAVELENGTH), brightness, random.nextFloat(4f, 7f),
                    random.nextFloat() * 1000f, random.nextFloat(0.3f, 2f) * (random.nextBoolean() ? 1f : -1f),
                    bows.nextFloat(-MAX_BOW, MAX_BOW)));
            // Each further arc sits farther out and dimmer.
            distance += random.nextFloat(40f, 140f);
            brightness *= random.nextFloat(0.55f, 0.85f);
        }
        return new RealisticAurora(night, activity, AuroraColor.of(colorRoll, activity), colorRoll, declination,
                onset, peakLength, List.copyOf(arcs));
    }

    /**
     * Reads the night's activity from the night index alone, without building the whole
     * display: {@code stormChance} percent STORM, otherwise QUIET, MODERATE or ACTIVE.
     */
    public static AuroraActivity activityOf(long night, int stormChance) {
        final IRandomizer random = Randomizer.create(Mixers.splitMix64(night ^ ACTIVITY_SALT));
        // A stormChance of 100 or more always gives STORM; 0 or less never does.
        if (random.nextInt(100) < stormChance)
            return AuroraActivity.STORM;
        final int roll = random.nextInt(100);
        // Non-storm nights split 40% QUIET, 40% MODERATE and 20% ACTIVE.
        return roll < 40 ? AuroraActivity.QUIET : roll < 80 ? AuroraActivity.MODERATE : AuroraActivity.ACTIVE;
    }

    /** The same display under another activity; the colour is rederived from the same roll. */
    public RealisticAurora withActivity(AuroraActivity activity) {
        return new RealisticAurora(this.night, activity, AuroraColor.of(this.colorRoll, activity),
                this.colorRoll, this.declination, this.onset, this.peakLength, this.arcs);
    }

    /** The same display under another colour. */
    public RealisticAurora withColor(AuroraColor color) {
        return new RealisticAurora(this.night, this.activity, color, this.colorRoll, this.declination,
                this.onset, this.peakLength, this.arcs);
    }

    /** Progress at which the expansion ends and recovery begins. */
    public float peakEnd() {
        // For example, onset 0.45 and peakLength 0.15 give 0.63. The largest case is 0.6 + 0.03 +
        // 0.2 = 0.83, so recovery always starts before progress 1.
        return this.onset + BREAKUP_LENGTH + this.peakLength;
    }

    /** A representative progress value within the given phase. */
    public float progressOf(Phase phase) {
        return switch (phase) {
            case GROWTH -> this.onset * 0.5f;
            case BREAKUP -> this.onset + BREAKUP_LENGTH * 0.5f;
            case EXPANSION -> this.onset + BREAKUP_LENGTH + this.peakLength * 0.5f;
            // The min keeps the sample within 1 when the peak ends late.
            case RECOVERY -> Math.min(peakEnd() + RECOVERY_DECAY, 1f);
        };
    }

    /**
     * The moment at lifecycle {@code progress} (0 to 1). Activities that break up pass through
     * growth, breakup, expansion and recovery; the rest stay in growth.
     */
    public Moment at(float progress) {
        final float p = Math.clamp(progress, 0f, 1f);
        final AuroraActivity activity = this.activity;
        final boolean breaks = activity.breaksUp();
        // onset is at least 0.3, so the division is finite. Non-breaking activities grow across
        // the whole night.
        final float grown = breaks ? Math.min(p / this.onset, 1f) : p;
        Phase phase;
        float surge;
        float releaseFrac = 0f;
        if (!breaks || p < this.onset) {
            phase = Phase.GROWTH;
            surge = 0f;
        } else if (p < this.onset + BREAKUP_LENGTH) {
            // Smoothstep up to the full surge.
            phase = Phase.BREAKUP;
            final float bt = (p - this.onset) / BREAKUP_LENGTH;
            // Rises from 0 to 1 with zero slope at both ends; bt 0.5 gives 0.5.
            surge = bt * bt * (3f - 2f * bt);
        } else if (p < peakEnd()) {
            phase = Phase.EXPANSION;
            surge = 1f;
        } else {
            // Exponential decay of the surge.
            phase = Phase.RECOVERY;
            // Equals 1 at peakEnd, so it joins the expansion without a jump. One RECOVERY_DECAY
            // later it is e^-1, about 0.37.
            surge = (float) Math.exp(-(p - peakEnd()) / RECOVERY_DECAY);
            releaseFrac = 1f - surge;
        }
        // Growth draws the arcs in; the surge pulls the main arc further toward the activity's
        // nearest distance, and recovery lets it back out halfway.
        float approach = GROWTH_DRIFT * grown;
        if (breaks && !this.arcs.isEmpty()) {
            final float rest = this.arcs.getFirst().distance() - GROWTH_DRIFT;
            // Clamped so an arc already nearer than the activity's peak distance is never pushed
            // outward.
            final float gap = Math.max(0f, rest - activity.nearestAtPeak());
            // In recovery the factor runs from 1 at peakEnd down to 0.5, so the pull continues
            // smoothly and then eases halfway back.
            approach += gap * (phase == Phase.RECOVERY ? 0.5f + 0.5f * surge : surge);
        }
        // Growth lifts gain from 0.7 to 1, the surge multiplies it, and release dims it by up to
        // 40%.
        final float gain = (0.7f + 0.3f * grown) * (1f + activity.surgeGain() * surge) * (1f - 0.4f * releaseFrac);
        final float speed = 1f + activity.speedBoost() * surge;
        // As release grows, contrast moves from its surge value toward 0.35.
        final float rayContrast = Mth.lerp(releaseFrac, 0.6f + 0.4f * surge, 0.35f);
        final float pulse = activity.pulse() * releaseFrac;
        final float red = (BASE_RED + activity.extraRed() * surge) * this.color.red();
        final float fringe = (BASE_FRINGE + activity.fringe() * surge) * this.color.fringe();
        final float lowerEdge = LOWER_EDGE - activity.edgeDrop() * surge;
        final float rayField = activity.rayField() * surge;
        final float fieldWidth = activity.rayFieldWidth();
        final float fieldNorth = this.arcs.isEmpty() ? 0f
                : this.arcs.getFirst().distance() - approach + fieldWidth * FIELD_BEYOND;
        return new Moment(phase, surge, approach, gain, speed, rayContrast, pulse, red, fringe, lowerEdge,
                this.color.green(), rayField, fieldNorth, fieldWidth);
    }

    /** Amplitude of a sine wave of the given wavelength whose steepest slope is {@code slope}. */
    private static float amplitude(float slope, float wavelength) {
        return slope * wavelength / Mth.TWO_PI;
    }

    /**
     * Height (km) of the Earth's shadow overhead for the given celestial angle (degrees), 0
     * while the sun is up and capped at {@link #MAX_SHADOW}.
     */
    public static float shadowHeight(float celestialAngle) {
        // Wraps into [0, 360), including negative input; -30 becomes 330.
        final float angle = (float) ((celestialAngle % 360.0 + 360.0) % 360.0);
        // Degrees the sun is below the horizon: 0 at 90 and 270, and 90 at 180.
        final float below = Math.min(angle - 90f, 270f - angle);
        if (below <= 0f)
            return 0f;
        final double cosBelow = Math.cos(Math.toRadians(below));
        // Past this point the formula would give 5000 km or more, so the cap returns early. It
        // also never divides by a cosine near zero.
        if (cosBelow <= EARTH_RADIUS / (5000.0 + EARTH_RADIUS))
            return 5000f;
        // For example, 10 degrees below gives 6371 × (1 / 0.9848 − 1), about 98 km.
        return (float) (EARTH_RADIUS * (1.0 / cosBelow - 1.0));
    }

    /** Moonlight washout: none at a horizon moon, {@link #MOON_WASHOUT} at a full moon overhead. */
    public static float moonWashout(float celestialAngle, float moonSize) {
        // Reaches 1 at angle 180. The washout is full once this is 0.5, at 120 to 240 degrees.
        final float height = (float) -Math.cos(Math.toRadians(celestialAngle));
        return MOON_WASHOUT * Math.clamp(moonSize, 0f, 1f) * Math.clamp(height * 2f, 0f, 1f);
    }

    /**
     * Elevation angle (degrees) of a point {@code altitude} km up at {@code groundDistance} km
     * along the ground, over a curved Earth.
     */
    public static float elevation(float groundDistance, float altitude) {
        final double theta = groundDistance / (double) EARTH_RADIUS;
        final double r = EARTH_RADIUS + altitude;
        // Up and out are measured from the observer's ground point, so a point past the horizon
        // gives a negative elevation.
        final double up = r * Math.cos(theta) - EARTH_RADIUS;
        final double out = r * Math.sin(theta);
        return (float) Math.toDegrees(Math.atan2(up, out));
    }
}
