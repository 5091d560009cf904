package org.belnedex.dsurround.effects.lightning;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * One lightning strike: where and when it struck, its bolt (none for a flash inside the clouds), the return strokes
 * that light it, and the patches of cloud it lights. Times are in ticks from the strike's start.
 */
public final class Strike {

    /** The kinds of strike. */
    public enum Kind {
        /** A bolt from the cloud base down to the ground. */
        GROUND,
        /** A flash inside the clouds: no bolt, only lit cloud. */
        CLOUD
    }

    /** A return stroke's light at its start; lights of 2 and more draw at full. */
    static final float STROKE_LIGHT = 2.0f;
    /** The faint light of a channel the leader has reached, before the first stroke. */
    static final float LEADER_LIGHT = 0.3f;
    /** Each branch depth takes this share of the light of the one above. */
    static final float BRANCH_LIGHT = 0.5f;
    /** Ticks for a stroke's light to fall to 1/e, in the bolt and in the cloud. */
    static final float STROKE_DECAY = 1.2f;
    static final float GLOW_DECAY = 2.5f;
    /** Strokes after the first, at most, and the ticks between strokes. */
    static final int MAX_RESTROKES = 3;
    static final float MIN_STROKE_GAP = 1.5f;
    static final float MAX_STROKE_GAP = 4.0f;
    /** Ticks the strike stays after its last stroke. */
    static final float AFTERGLOW = 8.0f;
    /** Patches of cloud lit, and how far from the strike they lie across, in blocks. */
    static final int MIN_GLOW_POINTS = 3;
    static final int MAX_GLOW_POINTS = 5;
    static final float GLOW_SPREAD = 24.0f;

    private final double x;
    private final double y;
    private final double z;
    private final double start;
    private final float distance;
    @Nullable
    private final BoltShape shape;
    /** The ticks the return strokes strike at. */
    private final float[] strokes;
    private final Glow glow;

    /**
     * A strike of a kind at a place: a ground strike's place is the bolt's foot, `height` blocks below the cloud base;
     * a cloud flash's is in the cloud base. `start` is the game tick it starts at, `distance` its distance from the
     * camera, and the seed makes its bolt, strokes and lit cloud.
     */
    public Strike(final Kind kind, final double x, final double y, final double z, final float height, final double start,
            final float distance, final long seed) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.start = start;
        this.distance = distance;
        final IRandomizer random = Randomizer.create(seed);
        this.shape = kind == Kind.GROUND ? new BoltShape(random.nextLong(), height) : null;
        // A bolt's first stroke goes up the channel once the leader reaches the ground.
        this.strokes = new float[1 + random.nextInt(MAX_RESTROKES + 1)];
        this.strokes[0] = kind == Kind.GROUND ? BoltShape.LEADER_TICKS : 0.0f;
        for (int s = 1; s < this.strokes.length; s++)
            this.strokes[s] = this.strokes[s - 1] + random.nextFloat(MIN_STROKE_GAP, MAX_STROKE_GAP);
        this.glow = new Glow(random, kind == Kind.GROUND ? height : 0.0f);
    }

    public double x() {
        return this.x;
    }

    public double y() {
        return this.y;
    }

    public double z() {
        return this.z;
    }

    /** The distance from the camera when it struck, in blocks. */
    public float distance() {
        return this.distance;
    }

    /** The bolt; none for a flash inside the clouds. */
    @Nullable
    public BoltShape shape() {
        return this.shape;
    }

    public Glow glow() {
        return this.glow;
    }

    /** Ticks since the strike's start at the given game time; negative before it. */
    public float age(final double nowTicks) {
        return (float) (nowTicks - this.start);
    }

    /** Whether the strike is over at this age: its last stroke has faded. */
    public boolean isDone(final float age) {
        return age > this.strokes[this.strokes.length - 1] + AFTERGLOW;
    }

    /**
     * The light of a channel's station the leader reaches at `arrival`: dark before, faint until the first stroke,
     * then each stroke's fading light. The first stroke lights every channel; later ones only the trunk.
     */
    public float channelBrightness(final int depth, final float arrival, final float age) {
        if (age < arrival)
            return 0.0f;
        final float share = (float) Math.pow(BRANCH_LIGHT, depth);
        if (age < this.strokes[0])
            return LEADER_LIGHT * share;
        float light = 0.0f;
        for (int s = 0; s < this.strokes.length && age >= this.strokes[s]; s++)
            if (s == 0 || depth == 0)
                light = Math.max(light, STROKE_LIGHT * share * (float) Math.exp(-(age - this.strokes[s]) / STROKE_DECAY));
        return light;
    }

    /** The light of a lit patch of cloud: each stroke lights it after the patch's own delay, and it fades slower. */
    public float glowBrightness(final int point, final float age) {
        float light = 0.0f;
        for (final float stroke : this.strokes) {
            final float since = age - stroke - this.glow.delay[point];
            if (since >= 0.0f)
                light = Math.max(light, this.glow.weight[point] * (float) Math.exp(-since / GLOW_DECAY));
        }
        return light;
    }

    /** The patches of cloud the strike lights, placed from the strike. */
    public static final class Glow {
        private final float[] x;
        private final float[] y;
        private final float[] z;
        private final float[] radius;
        private final int[] noiseCell;
        /** Ticks after a stroke a patch lights, and its share of the light. */
        private final float[] delay;
        private final float[] weight;

        /** Patches around the strike, `above` blocks over it, where the cloud base is. */
        Glow(final IRandomizer random, final float above) {
            final int count = MIN_GLOW_POINTS + random.nextInt(MAX_GLOW_POINTS - MIN_GLOW_POINTS + 1);
            this.x = new float[count];
            this.y = new float[count];
            this.z = new float[count];
            this.radius = new float[count];
            this.noiseCell = new int[count];
            this.delay = new float[count];
            this.weight = new float[count];
            for (int p = 0; p < count; p++) {
                final float angle = random.nextFloat() * Mth.TWO_PI;
                // The first patch is over the strike itself.
                final float across = p == 0 ? 0.0f : random.nextFloat() * GLOW_SPREAD;
                this.x[p] = Mth.cos(angle) * across;
                this.y[p] = above;
                this.z[p] = Mth.sin(angle) * across;
                this.radius[p] = random.nextFloat(12.0f, 28.0f);
                this.noiseCell[p] = random.nextInt(LightningRenderer.NOISE_SIZE);
                this.delay[p] = p == 0 ? 0.0f : random.nextFloat(0.0f, 1.5f);
                this.weight[p] = p == 0 ? 1.0f : random.nextFloat(0.5f, 1.0f);
            }
        }

        public int count() {
            return this.x.length;
        }

        public float x(final int point) {
            return this.x[point];
        }

        public float y(final int point) {
            return this.y[point];
        }

        public float z(final int point) {
            return this.z[point];
        }

        public float radius(final int point) {
            return this.radius[point];
        }

        public int noiseCell(final int point) {
            return this.noiseCell[point];
        }
    }
}
