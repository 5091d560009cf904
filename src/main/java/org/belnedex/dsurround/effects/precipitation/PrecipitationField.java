package org.belnedex.dsurround.effects.precipitation;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.runtime.weather.Wind;

/**
 * The rain, snow and dust falling around the player, within {@link #radius()} blocks, and their packing for
 * drawing.
 * <p>
 * A step moves every drop one tick on its own thread, lands the ones that reach the ground, strike a wall or pass
 * under a roof, and tops the field up to what the weather calls for. The step writes into a second set of drops;
 * {@link #finish} waits for it and makes it the field's, so what is drawn and landed never changes under a step.
 */
public final class PrecipitationField {

    /** The kinds a drop can be; the pipelines' KIND_* defines match them. */
    static final byte RAIN = 0;
    static final byte SNOW = 1;
    static final byte DUST = 2;

    /** Ticks a new rain drop, snowflake or grain of dust takes to fade in. */
    static final float RAIN_FADE_IN = 3.0F;
    static final float SNOW_FADE_IN = 15.0F;
    static final float DUST_FADE = 20.0F;
    /** Ticks a covered drop of each kind takes to fade away. */
    static final float RAIN_COVER_TICKS = 8.0F;
    static final float SNOW_COVER_TICKS = 40.0F;
    static final float DUST_COVER_TICKS = 30.0F;

    /** The radius a field has when none is given, and the one the area scaling of {@link #forArea} starts from. */
    static final int DEFAULT_RADIUS = 16;

    /** How far above and below the camera drops appear. */
    static final int SPAWN_ABOVE = 16;
    static final int SPAWN_BELOW = 6;
    /** The share of the capacity a step may add. */
    static final float SPAWN_SHARE = 0.1F;

    /** Fall speed of rain, in blocks a tick, and the extra a large drop gains. */
    static final float RAIN_FALL = 0.8F;
    static final float RAIN_FALL_RANGE = 0.5F;
    /** Fall speed of snow, and its extra for a large flake. */
    static final float SNOW_FALL = 0.06F;
    static final float SNOW_FALL_RANGE = 0.06F;
    /** The share of the wind's speed the rain, the snow and the dust take on. */
    static final float RAIN_DRIFT = 0.5F;
    static final float SNOW_DRIFT = 0.8F;
    static final float DUST_DRIFT = 1.0F;
    /** The least speed dust blows at, along the wind, so a calm storm still moves. */
    static final float DUST_MIN_SPEED = 0.15F;
    /** How far dust drifts up or down a tick at most. */
    static final float DUST_LIFT = 0.03F;
    /** How high above the ground dust blows. */
    static final float DUST_HEIGHT = 8.0F;
    /** Ticks a grain of dust lives, and the random extra. */
    static final int DUST_LIFETIME = 80;
    static final int DUST_LIFETIME_RANGE = 80;
    /** How near a grain of dust must be, across, for its spot to count as dusty. */
    static final double DUST_NEAR = 2.0D;

    /** How many drops the field holds, and how many of them are dust. */
    static final class Drops {
        int count;
        int dustCount;
    }

    /** One set of drops and the landings of the step that made it. */
    private static final class State {
        final double[] x;
        final double[] y;
        final double[] z;
        final float[] motionX;
        final float[] motionY;
        final float[] motionZ;
        final byte[] kind;
        final int[] light;
        final float[] age;
        final float[] covered;
        final float[] left;
        final float[] thinning;
        final float[] size;
        final float[] variant;
        final float[] spinCos;
        final float[] spinSin;
        final int[] color;
        int count;
        int dust;

        final double[] landingX;
        final double[] landingY;
        final double[] landingZ;
        final int[] landingGround;
        final boolean[] landingBlownIn;
        final boolean[] landingIsSnow;
        final float[] landingSize;
        final float[] landingVariant;
        final int[] landingLight;
        final float[] landingMotionX;
        final float[] landingMotionY;
        final float[] landingMotionZ;
        int landings;
        int regionalDustColor = -1;

        State(final int capacity) {
            this.x = new double[capacity];
            this.y = new double[capacity];
            this.z = new double[capacity];
            this.motionX = new float[capacity];
            this.motionY = new float[capacity];
            this.motionZ = new float[capacity];
            this.kind = new byte[capacity];
            this.light = new int[capacity];
            this.age = new float[capacity];
            this.covered = new float[capacity];
            this.left = new float[capacity];
            this.thinning = new float[capacity];
            this.size = new float[capacity];
            this.variant = new float[capacity];
            this.spinCos = new float[capacity];
            this.spinSin = new float[capacity];
            this.color = new int[capacity];
            this.landingX = new double[capacity];
            this.landingY = new double[capacity];
            this.landingZ = new double[capacity];
            this.landingGround = new int[capacity];
            this.landingBlownIn = new boolean[capacity];
            this.landingIsSnow = new boolean[capacity];
            this.landingSize = new float[capacity];
            this.landingVariant = new float[capacity];
            this.landingLight = new int[capacity];
            this.landingMotionX = new float[capacity];
            this.landingMotionY = new float[capacity];
            this.landingMotionZ = new float[capacity];
        }

        /** Copies drop {@code i} of {@code from} to the end of this set. */
        void keep(final State from, final int i) {
            final int at = this.count++;
            this.x[at] = from.x[i];
            this.y[at] = from.y[i];
            this.z[at] = from.z[i];
            this.motionX[at] = from.motionX[i];
            this.motionY[at] = from.motionY[i];
            this.motionZ[at] = from.motionZ[i];
            this.kind[at] = from.kind[i];
            this.light[at] = from.light[i];
            this.age[at] = from.age[i];
            this.covered[at] = from.covered[i];
            this.left[at] = from.left[i];
            this.thinning[at] = from.thinning[i];
            this.size[at] = from.size[i];
            this.variant[at] = from.variant[i];
            this.spinCos[at] = from.spinCos[i];
            this.spinSin[at] = from.spinSin[i];
            this.color[at] = from.color[i];
            if (from.kind[i] == DUST)
                this.dust++;
        }

        /** Records a landing of drop {@code at} of this set. */
        void land(final int at, final double x, final double y, final double z, final int ground, final boolean blownIn) {
            final int i = this.landings++;
            this.landingX[i] = x;
            this.landingY[i] = y;
            this.landingZ[i] = z;
            this.landingGround[i] = ground;
            this.landingBlownIn[i] = blownIn;
            this.landingIsSnow[i] = this.kind[at] == SNOW;
            this.landingSize[i] = this.size[at];
            this.landingVariant[i] = this.variant[at];
            this.landingLight[i] = this.light[at];
            this.landingMotionX[i] = this.motionX[at];
            this.landingMotionY[i] = this.motionY[at];
            this.landingMotionZ[i] = this.motionZ[at];
        }

        /** Takes the last drop back off the end of this set. */
        void unkeep() {
            if (this.kind[--this.count] == DUST)
                this.dust--;
        }
    }

    private final int capacity;
    private final int radius;
    private final Drops drops = new Drops();
    private final PackedDrops packed = new PackedDrops();
    /** The drops drawn and landed. */
    private State current;
    /** The drops the step under way writes. */
    private State next;
    /** The step under way, or null. */
    @Nullable
    private CompletableFuture<Void> pending;

    /** A field of {@code capacity} drops within the {@link #DEFAULT_RADIUS}. */
    public PrecipitationField(final int capacity) {
        this(capacity, DEFAULT_RADIUS);
    }

    public PrecipitationField(final int capacity, final int radius) {
        this.capacity = capacity;
        this.radius = radius;
        this.current = new State(capacity);
        this.next = new State(capacity);
    }

    /**
     * A count given for the {@link #DEFAULT_RADIUS} scaled to the area of another radius; at least one.
     */
    public static int forArea(final int base, final int radius) {
        return Math.max(1, Math.round(base * (float) radius * radius / (DEFAULT_RADIUS * DEFAULT_RADIUS)));
    }

    /** The most drops the field holds. */
    public int capacity() {
        return this.capacity;
    }

    /** The drops held. */
    Drops drops() {
        return this.drops;
    }

    /** How far around the player, in blocks, drops fall. */
    public int radius() {
        return this.radius;
    }

    /** The drops held, of every kind. */
    public int count() {
        return this.current.count;
    }

    /** The grains of dust held. */
    public int dustCount() {
        return this.current.dust;
    }

    /** The colour of the dust blowing at the camera at the last step, or -1 when none blows there. */
    public int regionalDustColor() {
        return this.current.regionalDustColor;
    }

    /** Whether there is nothing to step: no rain and no drops left. */
    public boolean isIdle(final float rain) {
        return rain <= 0F && this.current.count == 0;
    }

    /** Lets the field rest: the step under way is dropped, and so are the landings already handled. */
    public void idle() {
        discardStep();
        this.current.landings = 0;
    }

    /** Forgets every drop and landing. */
    public void clear() {
        discardStep();
        this.current.count = 0;
        this.current.dust = 0;
        this.current.landings = 0;
        this.current.regionalDustColor = -1;
        publish();
    }

    /** The weather the dust was blown by changed: the dust goes, the next steps blow it afresh. */
    public void weatherChanged() {
        final State from = this.current;
        final State kept = this.next;
        kept.count = 0;
        kept.dust = 0;
        for (int i = 0; i < from.count; i++)
            if (from.kind[i] != DUST)
                kept.keep(from, i);
        kept.landings = 0;
        kept.regionalDustColor = -1;
        this.current = kept;
        this.next = from;
        publish();
    }

    /** Waits for the step under way and makes its drops and landings the field's. */
    public void finish(final LevelColumns columns) {
        final CompletableFuture<Void> step = this.pending;
        if (step == null)
            return;
        this.pending = null;
        step.join();
        final State done = this.next;
        this.next = this.current;
        this.current = done;
        publish();
    }

    /**
     * Starts stepping the field a tick on {@code executor}: the drops move, land and fade, and new ones appear
     * around {@code (x, y, z)} as the rain level and the density call for.
     */
    public void start(final LevelColumns columns, final double x, final double y, final double z, final float rain,
                      final float density, final Wind wind, final IRandomizer random, final Executor executor) {
        discardStep();
        final float windX = wind.x();
        final float windZ = wind.z();
        final float windDirX = wind.directionX();
        final float windDirZ = wind.directionZ();
        final State from = this.current;
        final State to = this.next;
        this.pending = CompletableFuture.runAsync(
                () -> step(from, to, columns, x, y, z, rain, density, windX, windZ, windDirX, windDirZ, random), executor);
    }

    private void discardStep() {
        final CompletableFuture<Void> step = this.pending;
        this.pending = null;
        if (step != null) {
            try {
                step.join();
            } catch (final CompletionException ignored) {
                // What the step made is thrown away
            }
        }
    }

    private void publish() {
        this.drops.count = this.current.count;
        this.drops.dustCount = this.current.dust;
    }

    /** Moves the drops of {@code from} a tick into {@code to}, lands them, and adds new ones. */
    private void step(final State from, final State to, final LevelColumns columns, final double camX, final double camY,
                      final double camZ, final float rain, final float density, final float windX, final float windZ,
                      final float windDirX, final float windDirZ, final IRandomizer random) {
        to.count = 0;
        to.dust = 0;
        to.landings = 0;
        final double reachSq = (double) this.radius * this.radius;
        for (int i = 0; i < from.count; i++) {
            final byte kind = from.kind[i];
            final int at = to.count;
            to.keep(from, i);
            to.age[at] += 1F;
            if (kind == DUST && --to.left[at] <= 0F) {
                to.unkeep();
                continue;
            }
            drift(to, at, windX, windZ, windDirX, windDirZ, random);

            final double oldX = to.x[at];
            final double oldY = to.y[at];
            final double oldZ = to.z[at];
            final double newX = oldX + to.motionX[at];
            final double newY = oldY + to.motionY[at];
            final double newZ = oldZ + to.motionZ[at];
            final double dx = newX - camX;
            final double dz = newZ - camZ;
            // Out of the field: across its radius, or far above or below the camera.
            if (dx * dx + dz * dz > reachSq || newY > camY + SPAWN_ABOVE + 4 || newY < camY - SPAWN_BELOW - 16) {
                to.unkeep();
                continue;
            }
            final int blockX = Mth.floor(newX);
            final int blockY = Mth.floor(newY);
            final int blockZ = Mth.floor(newZ);
            final int ground = columns.groundHeight(blockX, blockZ);

            if (to.covered[at] > 0F) {
                // Under a roof: the drop fades away and goes at the floor or the end of its fade.
                to.covered[at] += 1F;
                if (to.covered[at] >= coverTicks(kind) || columns.solid(blockX, blockY, blockZ)) {
                    to.unkeep();
                    continue;
                }
            } else if (kind == DUST) {
                // Dust skims the ground rather than landing on it.
                if (newY < ground) {
                    to.motionY[at] = Math.abs(to.motionY[at]);
                    to.x[at] = newX;
                    to.z[at] = newZ;
                    to.y[at] = ground;
                    continue;
                }
            } else if (newY <= ground) {
                if (oldY >= ground) {
                    // Came down on the top of the column, lit as the open cell above it.
                    to.light[at] = columns.light(blockX, ground, blockZ);
                    to.land(at, newX, ground, newZ, ground, false);
                    to.unkeep();
                    continue;
                }
                if (columns.solid(blockX, blockY, blockZ)) {
                    // Blown against the side of a block: traced from where it was along its motion.
                    to.land(at, oldX, oldY, oldZ, ground, true);
                    to.unkeep();
                    continue;
                }
                // Blown in under an overhang.
                to.covered[at] = 1F;
            }
            to.x[at] = newX;
            to.y[at] = newY;
            to.z[at] = newZ;
        }

        spawn(to, columns, camX, camY, camZ, rain, density, windX, windZ, windDirX, windDirZ, random);

        final int cameraX = Mth.floor(camX);
        final int cameraZ = Mth.floor(camZ);
        to.regionalDustColor = columns.precipitation(cameraX, Mth.floor(camY), cameraZ) == PrecipitationKind.DUST && to.dust > 0
                ? columns.dustColor(cameraX, cameraZ) : -1;
    }

    /** Adds drops up to the share of the capacity the rain level and the density call for. */
    private void spawn(final State to, final LevelColumns columns, final double camX, final double camY, final double camZ,
                       final float rain, final float density, final float windX, final float windZ, final float windDirX,
                       final float windDirZ, final IRandomizer random) {
        final int wanted = Math.min(this.capacity, Math.round(this.capacity * Mth.clamp(rain, 0F, 1F) * density));
        final int adds = Math.min(wanted - to.count, Math.max(1, Math.round(this.capacity * SPAWN_SHARE)));
        for (int n = 0; n < adds; n++) {
            final float angle = random.nextFloat() * Mth.TWO_PI;
            final float across = this.radius * Mth.sqrt(random.nextFloat());
            final double x = camX + Mth.cos(angle) * across;
            final double z = camZ + Mth.sin(angle) * across;
            final int blockX = Mth.floor(x);
            final int blockZ = Mth.floor(z);
            final int ground = columns.groundHeight(blockX, blockZ);
            final double bottom = Math.max(ground, camY - SPAWN_BELOW);
            final double top = camY + SPAWN_ABOVE;
            if (bottom >= top)
                continue;
            double y = bottom + random.nextDouble() * (top - bottom);
            final PrecipitationKind falling = columns.precipitation(blockX, Mth.floor(y), blockZ);
            final byte kind;
            switch (falling) {
                case RAIN -> kind = RAIN;
                case SNOW -> kind = SNOW;
                case DUST -> {
                    kind = DUST;
                    y = ground + random.nextDouble() * Math.min(DUST_HEIGHT, top - ground);
                }
                default -> {
                    continue;
                }
            }
            final int at = to.count++;
            to.x[at] = x;
            to.y[at] = y;
            to.z[at] = z;
            to.kind[at] = kind;
            to.light[at] = columns.light(blockX, Mth.floor(y), blockZ);
            to.age[at] = 0F;
            to.covered[at] = 0F;
            to.left[at] = kind == DUST ? DUST_LIFETIME + random.nextInt(DUST_LIFETIME_RANGE) : 0F;
            to.thinning[at] = random.nextFloat();
            to.size[at] = random.nextFloat();
            to.variant[at] = random.nextFloat();
            final float spin = random.nextFloat() * Mth.TWO_PI;
            to.spinCos[at] = Mth.cos(spin);
            to.spinSin[at] = Mth.sin(spin);
            to.color[at] = kind == DUST ? columns.dustColor(blockX, blockZ) : 0;
            to.motionX[at] = 0F;
            to.motionY[at] = switch (kind) {
                case RAIN -> -(RAIN_FALL + RAIN_FALL_RANGE * to.size[at]);
                case SNOW -> -(SNOW_FALL + SNOW_FALL_RANGE * to.size[at]);
                default -> (random.nextFloat() * 2F - 1F) * DUST_LIFT;
            };
            to.motionZ[at] = 0F;
            if (kind == DUST)
                to.dust++;
            drift(to, at, windX, windZ, windDirX, windDirZ, random);
        }
    }

    /** Sets a drop's motion across from the wind: rain leans with it, snow sways in it, dust blows along it. */
    private static void drift(final State to, final int at, final float windX, final float windZ, final float windDirX,
                              final float windDirZ, final IRandomizer random) {
        switch (to.kind[at]) {
            case RAIN -> {
                to.motionX[at] = windX * RAIN_DRIFT;
                to.motionZ[at] = windZ * RAIN_DRIFT;
            }
            case SNOW -> {
                // The sway turns with the flake's own spin and the drop's age.
                final float sway = Mth.sin(to.age[at] * 0.1F + to.variant[at] * Mth.TWO_PI) * 0.02F;
                to.motionX[at] = windX * SNOW_DRIFT + sway * to.spinCos[at];
                to.motionZ[at] = windZ * SNOW_DRIFT + sway * to.spinSin[at];
            }
            default -> {
                final float speed = Math.max(DUST_MIN_SPEED, Mth.sqrt(windX * windX + windZ * windZ) * DUST_DRIFT);
                to.motionX[at] = windDirX * speed;
                to.motionZ[at] = windDirZ * speed;
                to.motionY[at] = Mth.clamp(to.motionY[at] + (random.nextFloat() * 2F - 1F) * 0.005F, -DUST_LIFT, DUST_LIFT);
            }
        }
    }

    private static float coverTicks(final byte kind) {
        return kind == RAIN ? RAIN_COVER_TICKS : kind == SNOW ? SNOW_COVER_TICKS : DUST_COVER_TICKS;
    }

    /** The drops packed around {@code (x, y, z)}; the same object every time. */
    PackedDrops packed(final double x, final double y, final double z) {
        synchronized (this.packed) {
            final State state = this.current;
            final float[] r = this.packed.data.length >= state.count * PackedDrops.RECORD
                    ? this.packed.data : new float[this.capacity * PackedDrops.RECORD];
            int solid = 0;
            for (int i = 0; i < state.count; i++)
                if (state.kind[i] != DUST)
                    pack(state, i, r, solid++ * PackedDrops.RECORD, x, y, z);
            int dust = 0;
            for (int i = 0; i < state.count; i++)
                if (state.kind[i] == DUST)
                    pack(state, i, r, (solid + dust++) * PackedDrops.RECORD, x, y, z);
            this.packed.data = r;
            this.packed.solid = solid;
            this.packed.dust = dust;
            this.packed.anchorX = x;
            this.packed.anchorY = y;
            this.packed.anchorZ = z;
            this.packed.version++;
        }
        return this.packed;
    }

    /** Writes drop {@code i}'s record at {@code t}, as {@link PackedDrops} lays it out. */
    private static void pack(final State s, final int i, final float[] r, final int t, final double x, final double y, final double z) {
        r[t] = (float) (s.x[i] - x);
        r[t + 1] = (float) (s.y[i] - y);
        r[t + 2] = (float) (s.z[i] - z);
        r[t + 3] = s.motionX[i];
        r[t + 4] = s.motionY[i];
        r[t + 5] = s.motionZ[i];
        r[t + 6] = s.kind[i];
        r[t + 7] = PackedDrops.whole(s.light[i]);
        r[t + 8] = s.age[i];
        r[t + 9] = s.covered[i];
        r[t + 10] = s.left[i];
        r[t + 11] = s.thinning[i];
        r[t + 12] = s.size[i];
        r[t + 13] = s.variant[i];
        if (s.kind[i] == RAIN) {
            // The fall direction: the motion made a unit vector.
            final float length = Mth.sqrt(s.motionX[i] * s.motionX[i] + s.motionY[i] * s.motionY[i] + s.motionZ[i] * s.motionZ[i]);
            r[t + 14] = length > 0F ? s.motionX[i] / length : 0F;
            r[t + 15] = length > 0F ? s.motionY[i] / length : -1F;
            r[t + 16] = length > 0F ? s.motionZ[i] / length : 0F;
        } else {
            r[t + 14] = s.spinCos[i];
            r[t + 15] = s.spinSin[i];
            r[t + 16] = s.color[i];
        }
        r[t + 17] = 0F;
        r[t + 18] = 0F;
        r[t + 19] = 0F;
    }

    /**
     * How much of a drop shows, from 0 to 1: it fades in over its first ticks, a grain of dust fades out over its
     * last ones, and once covered a drop fades away.
     *
     * @param kind        the drop's kind.
     * @param age         the ticks since the drop appeared (record slot 8).
     * @param left        the ticks the drop has left to live (record slot 10).
     * @param covered     the ticks since the drop was covered, 0 while it is in the open (record slot 9).
     * @param partialTick the interpolation point.
     */
    static float fade(final byte kind, final float age, final float left, final float covered, final float partialTick) {
        final float fadeIn = kind == RAIN ? RAIN_FADE_IN : kind == SNOW ? SNOW_FADE_IN : DUST_FADE;
        final float coverTicks = coverTicks(kind);
        float fade = Mth.clamp((age + partialTick) / fadeIn, 0.0F, 1.0F);
        if (kind == DUST)
            fade *= Mth.clamp((left - partialTick) / DUST_FADE, 0.0F, 1.0F);
        if (covered > 0.0F)
            fade *= Mth.clamp(1.0F - (covered + partialTick) / coverTicks, 0.0F, 1.0F);
        return fade;
    }

    /** The landings of the last step. */
    public int landings() {
        return this.current.landings;
    }

    public double landingX(final int i) {
        return this.current.landingX[i];
    }

    public double landingY(final int i) {
        return this.current.landingY[i];
    }

    public double landingZ(final int i) {
        return this.current.landingZ[i];
    }

    /** Whether the drop was blown against a block's side rather than falling on a top. */
    public boolean landingBlownIn(final int i) {
        return this.current.landingBlownIn[i];
    }

    public boolean landingIsSnow(final int i) {
        return this.current.landingIsSnow[i];
    }

    /** The first free height of the column the drop came down on. */
    public int landingGround(final int i) {
        return this.current.landingGround[i];
    }

    public float landingSize(final int i) {
        return this.current.landingSize[i];
    }

    public float landingVariant(final int i) {
        return this.current.landingVariant[i];
    }

    public int landingLight(final int i) {
        return this.current.landingLight[i];
    }

    public float landingMotionX(final int i) {
        return this.current.landingMotionX[i];
    }

    public float landingMotionY(final int i) {
        return this.current.landingMotionY[i];
    }

    public float landingMotionZ(final int i) {
        return this.current.landingMotionZ[i];
    }

    /** Whether dust blows near the spot. */
    public boolean isDustAt(final double x, final double z) {
        final State state = this.current;
        for (int i = 0; i < state.count; i++) {
            if (state.kind[i] != DUST)
                continue;
            final double dx = state.x[i] - x;
            final double dz = state.z[i] - z;
            if (dx * dx + dz * dz <= DUST_NEAR * DUST_NEAR)
                return true;
        }
        return false;
    }
}
