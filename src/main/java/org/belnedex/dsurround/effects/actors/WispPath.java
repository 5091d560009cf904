package org.belnedex.dsurround.effects.actors;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * A wisp's time course, planned once from a seed.
 * <p>
 * Each wisp is {@value #MIN_LIGHTS} to {@value #MAX_LIGHTS} small lights that
 * circle one slowly drifting group. The group visits {@value #HAUNTS} haunts in
 * turn, fading out and back in between them, while every light blinks off and
 * reappears elsewhere on its own loop.
 */
public final class WispPath implements ActorPath {

    /**
     * The bound is MAX_LIGHTS itself, not a difference, so raising MIN_LIGHTS would also raise the
     * upper end of the light count.
     */
    private static final int MIN_LIGHTS = 1;
    private static final int MAX_LIGHTS = 4;
    static final int HAUNTS = 4;

    // One haunting visit lingers 30–60 s; the haunts after the first lie
    // 12–24 blocks from the spawn point.
    private static final float MIN_HAUNT_DISTANCE = 12f;
    private static final float MAX_HAUNT_DISTANCE = 24f;
    private static final int MIN_HAUNT_TICKS = 600;
    private static final int MAX_HAUNT_TICKS = 1200;
    private static final float HAUNT_FADE = 30f;
    // The group orbits the haunt center slowly.
    private static final float GROUP_LOOP = 4f;
    private static final float MIN_GROUP_TICKS = 500f;
    private static final float MAX_GROUP_TICKS = 900f;
    // Every light circles the group on its own loop, in either direction.
    private static final float MIN_LOOP = 0.8f;
    private static final float MAX_LOOP = 3f;
    private static final float MIN_LOOP_TICKS = 120f;
    private static final float MAX_LOOP_TICKS = 260f;
    // Each light floats at its own height, plus small personal bobbing.
    private static final float MIN_LIFT = 0.6f;
    private static final float MAX_LIFT = 1.8f;
    private static final float BOB = 0.3f;
    private static final float MIN_BOB_TICKS = 50f;
    private static final float MAX_BOB_TICKS = 90f;
    private static final int MIN_BLINK_TICKS = 160;
    private static final int MAX_BLINK_TICKS = 300;
    private static final int DARK_TICKS = 30;
    private static final float BLINK_FADE = 10f;
    // Barely perceptible flicker inside each on/off state.
    private static final float WAVER = 0.15f;
    private static final float WAVER_RATE = 0.16981582f;
    // One wisp lives 1–3 minutes; every light fades at either end of it.
    static final int MIN_LIFETIME = 1200;
    public static final int MAX_LIFETIME = 3600;
    private static final int FADE_TICKS = 100;

    /**
     * blinkPhase lies in [0, blinkTicks) and shifts both the blink clock and the loop-jump clock.
     */
    private record Light(float loop, float loopRate, float loopPhase,
                         float lift, float bobRate, float bobPhase,
                         int blinkTicks, int blinkPhase, long blinkSeed) {
    }

    private final double[] hauntX = new double[HAUNTS];
    private final double[] hauntZ = new double[HAUNTS];
    private final int lifetime;
    private final int hauntTicks;
    private final float groupRate;
    private final float groupPhase;
    private final Light[] lights;

    /** Plans one wisp's whole life from a seed. */
    public static WispPath of(final double x, final double z, final long seed) {
        return new WispPath(x, z, seed);
    }

    private WispPath(final double x, final double z, final long seed) {
        // Every value comes from this one stream in a fixed order. Reordering or adding draws
        // changes every wisp planned from an existing seed.
        final var random = Randomizer.create(seed);
        this.lifetime = MIN_LIFETIME + random.nextInt(MAX_LIFETIME - MIN_LIFETIME + 1);
        this.hauntTicks = MIN_HAUNT_TICKS + random.nextInt(MAX_HAUNT_TICKS - MIN_HAUNT_TICKS + 1);
        // The first haunt is the spawn point itself.
        this.hauntX[0] = x;
        this.hauntZ[0] = z;
        float turn = random.nextFloat() * Mth.TWO_PI;
        for (int i = 1; i < HAUNTS; i++) {
            // Later haunts keep turning roughly a quarter circle, with some swerving.
            turn += Mth.HALF_PI + (random.nextFloat() - 0.5f);
            final float distance = Mth.lerp(random.nextFloat(), MIN_HAUNT_DISTANCE, MAX_HAUNT_DISTANCE);
            this.hauntX[i] = x + Mth.cos(turn) * distance;
            this.hauntZ[i] = z + Mth.sin(turn) * distance;
        }
        // One group orbit takes 500–900 ticks, in a random direction.
        this.groupRate = Mth.TWO_PI / Mth.lerp(random.nextFloat(), MIN_GROUP_TICKS, MAX_GROUP_TICKS)
                * (random.nextBoolean() ? 1f : -1f);
        this.groupPhase = random.nextFloat() * Mth.TWO_PI;
        final int lights = MIN_LIGHTS + random.nextInt(MAX_LIGHTS);
        this.lights = new Light[lights];
        for (int i = 0; i < lights; i++) {
            final var blinkTicks = MIN_BLINK_TICKS + random.nextInt(MAX_BLINK_TICKS - MIN_BLINK_TICKS + 1);
            this.lights[i] = new Light(
                    Mth.lerp(random.nextFloat(), MIN_LOOP, MAX_LOOP),
                    Mth.TWO_PI / Mth.lerp(random.nextFloat(), MIN_LOOP_TICKS, MAX_LOOP_TICKS)
                            * (random.nextBoolean() ? 1f : -1f),
                    random.nextFloat() * Mth.TWO_PI,
                    Mth.lerp(random.nextFloat(), MIN_LIFT, MAX_LIFT),
                    Mth.TWO_PI / Mth.lerp(random.nextFloat(), MIN_BOB_TICKS, MAX_BOB_TICKS),
                    random.nextFloat() * Mth.TWO_PI,
                    blinkTicks,
                    random.nextInt(blinkTicks),
                    random.nextLong());
        }
    }

    @Override
    public int lifetime() {
        return this.lifetime;
    }

    public int lights() {
        return this.lights.length;
    }

    @Override
    public double x(final float age) {
        // The position jumps at each haunt change. hauntFade hides that jump.
        return this.groupX(this.hauntAt(age), age);
    }

    @Override
    public double z(final float age) {
        return this.groupZ(this.hauntAt(age), age);
    }

    /** The haunt the group is at for this lifetime age. */
    public int hauntAt(final float age) {
        // Haunts repeat once all four are visited. With hauntTicks 600, age 3000 is visit 5, which
        // is haunt 1. floorMod keeps the index in 0..3 for any age.
        return Math.floorMod((int) (age / this.hauntTicks), HAUNTS);
    }

    /** Eases into and away from each haunt, hidden while traveling. */
    public float hauntFade(final float age) {
        final float t = age % this.hauntTicks;
        if (age < this.hauntTicks)
            // The first visit starts fully formed and only fades out at its end.
            return Mth.clamp((this.hauntTicks - t) / HAUNT_FADE, 0f, 1f);
        // A haunt change falls where t is 0 and the fade is 0, so the group's jump between haunts
        // is hidden. With hauntTicks 600, t = 15 gives 0.5, and anything from 30 to 570 gives 1.
        return Mth.clamp(Math.min(t, this.hauntTicks - t) / HAUNT_FADE, 0f, 1f);
    }

    public double hauntX(final int haunt) {
        // Valid haunts are 0 to HAUNTS - 1, the range hauntAt returns.
        return this.hauntX[haunt];
    }

    public double hauntZ(final int haunt) {
        return this.hauntZ[haunt];
    }

    /** Where the whole group drifts around a haunt at this time. */
    public double groupX(final int haunt, final float age) {
        // The 4-block orbit uses the same rate and phase at every haunt, so the group keeps its
        // angle across a jump.
        return this.hauntX[haunt] + Mth.cos(age * this.groupRate + this.groupPhase) * GROUP_LOOP;
    }

    public double groupZ(final int haunt, final float age) {
        return this.hauntZ[haunt] + Mth.sin(age * this.groupRate + this.groupPhase) * GROUP_LOOP;
    }

    /** Where one light is within its private orbit around the moving group. */
    public double lightX(final int light, final int haunt, final float age) {
        final var l = this.lights[light];
        return this.groupX(haunt, age) + Mth.cos(this.loopAngle(l, age)) * l.loop();
    }

    public double lightZ(final int light, final int haunt, final float age) {
        final var l = this.lights[light];
        return this.groupZ(haunt, age) + Mth.sin(this.loopAngle(l, age)) * l.loop();
    }

    /**
     * One light's height at this time — a base it keeps for its whole life,
     * with slow personal bobbing.
     */
    public float lift(final int light, final float age) {
        final var l = this.lights[light];
        // Height swings BOB either side of the fixed base, e.g. 1.2 ± 0.3.
        return l.lift() + BOB * Mth.sin(age * l.bobRate() + l.bobPhase());
    }

    /**
     * One light's brightness at this time: on or off, easing in over the first
     * and out over the last {@value #BLINK_FADE} ticks of each on-state,
     * flickering a little inside it, under the wisp-wide lifetime fade and
     * haunt eases. Zero outside the lifetime.
     */
    public float brightness(final int light, final float age) {
        if (age <= 0 || age >= this.lifetime)
            return 0f;
        final var l = this.lights[light];
        // Ramps over FADE_TICKS at each end: at age 50, life is 0.5.
        final float life = Math.min(1f, Math.min(age, this.lifetime - age) / FADE_TICKS);
        // Swings between 0.7 and 1.0. loopPhase doubles as the per-light offset, so the lights
        // flicker out of step.
        final float waver = 1f - WAVER + WAVER * Mth.sin(age * WAVER_RATE + l.loopPhase());
        return life * this.hauntFade(age) * this.blink(l, age) * waver;
    }

    /** 0 off, 1 on, easing on the way into a lit stretch and out of it. */
    private float blink(final Light l, final float age) {
        // Phase-shift the clock so the lights don't blink in step.
        final float t = (age + l.blinkPhase()) % l.blinkTicks();
        final int dark = l.blinkTicks() - DARK_TICKS;
        // With blinkTicks 200, dark is 170. The light rises over ticks 0–10, is lit until 160,
        // fades from 160 to 170, then stays dark for the last 30 ticks.
        if (t < dark - BLINK_FADE)
            return t < BLINK_FADE ? t / BLINK_FADE : 1f;
        return Mth.clamp((dark - t) / BLINK_FADE, 0f, 1f);
    }

    // Each blink period adds a seeded random jump, so a light reappears at a
    // new point of its loop.
    private float loopAngle(final Light l, final float age) {
        // The period runs on the same shifted clock as blink. The angle therefore jumps exactly
        // where t wraps to 0, where blink returns 0, so the hop is never seen.
        final long period = (long) Math.floor((age + l.blinkPhase()) / l.blinkTicks());
        // The top 24 bits of the mixed value fit a float exactly, giving a fraction in [0, 1) of a
        // full turn. The same seed and period always give the same jump, so the angle holds steady
        // within a period.
        final float jump = (Mixers.splitMix64(l.blinkSeed() ^ period) >>> 40) / (float) (1 << 24)
                * Mth.TWO_PI;
        return age * l.loopRate() + l.loopPhase() + jump;
    }
}
