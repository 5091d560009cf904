package org.belnedex.dsurround.effects.lightning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * The branched path of one bolt, relative to its foot: a trunk from the cloud base down to the ground, and branches
 * forking off it, each a line of stations with the tick the leader reaches each. The same seed and height give the
 * same bolt.
 */
public final class BoltShape {

    /** Blocks between stations. */
    static final float STEP = 4.0f;
    /** How far a station strays sideways from the one before, at most, in blocks. */
    static final float WANDER = 1.5f;
    /** The chance a station starts a branch, at the top of its channel; it falls to none at the foot. */
    static final float BRANCH_CHANCE = 0.35f;
    /** Branches of branches go this deep; the trunk is depth 0. */
    static final int MAX_DEPTH = 2;
    /** No bolt has more channels than this. */
    static final int MAX_CHANNELS = 24;
    /** Ticks the leader takes to come down the trunk; it moves through the branches as fast. */
    public static final float LEADER_TICKS = 1.0f;

    private final List<Channel> channels = new ArrayList<>();

    public BoltShape(final long seed, final float height) {
        final IRandomizer random = Randomizer.create(seed);
        // The trunk wanders down from straight above the foot and is pulled back to end on it.
        final int stations = Math.max(2, Mth.ceil(height / STEP) + 1);
        final float[] x = new float[stations];
        final float[] y = new float[stations];
        final float[] z = new float[stations];
        for (int i = 1; i < stations; i++) {
            x[i] = x[i - 1] + random.nextFloat(-WANDER, WANDER);
            z[i] = z[i - 1] + random.nextFloat(-WANDER, WANDER);
        }
        final float endX = x[stations - 1];
        final float endZ = z[stations - 1];
        for (int i = 0; i < stations; i++) {
            final float along = (float) i / (stations - 1);
            x[i] -= endX * along;
            z[i] -= endZ * along;
            y[i] = height * (1.0f - along);
        }
        final float length = length(x, y, z, stations);
        // The leader reaches the foot at LEADER_TICKS, so this is its speed in blocks a tick.
        final float speed = length > 0.0f ? length / LEADER_TICKS : 1.0f;
        add(new Channel(x, y, z, stations, 0, 0.0f, speed), random, speed, height);
    }

    /** Adds a channel and, at random stations, the branches that fork off it. */
    private void add(final Channel channel, final IRandomizer random, final float speed, final float height) {
        this.channels.add(channel);
        if (channel.depth >= MAX_DEPTH)
            return;
        for (int i = 1; i < channel.size() - 1 && this.channels.size() < MAX_CHANNELS; i++) {
            final float along = (float) i / (channel.size() - 1);
            if (random.nextFloat() < BRANCH_CHANCE * (1.0f - along))
                add(branch(channel, i, random, speed, height), random, speed, height);
        }
    }

    /**
     * A branch from a station of its parent: it heads down and outward for part of the height left below it, and
     * stops at the ground.
     */
    private static Channel branch(final Channel parent, final int from, final IRandomizer random, final float speed, final float height) {
        final float startY = parent.y[from];
        final float reach = startY * random.nextFloat(0.2f, 0.5f) + STEP;
        final int stations = Math.max(2, Mth.ceil(reach / STEP) + 1);
        final float heading = random.nextFloat() * Mth.TWO_PI;
        final float outward = random.nextFloat(0.4f, 1.0f);
        final float[] x = new float[stations];
        final float[] y = new float[stations];
        final float[] z = new float[stations];
        x[0] = parent.x[from];
        y[0] = startY;
        z[0] = parent.z[from];
        int size = 1;
        while (size < stations) {
            final float nextY = Math.max(0.0f, y[size - 1] - STEP * random.nextFloat(0.5f, 1.0f));
            x[size] = x[size - 1] + Mth.cos(heading) * outward * STEP + random.nextFloat(-WANDER, WANDER);
            y[size] = nextY;
            z[size] = z[size - 1] + Mth.sin(heading) * outward * STEP + random.nextFloat(-WANDER, WANDER);
            size++;
            if (nextY <= 0.0f)
                break;
        }
        return new Channel(x, y, z, Math.max(size, 2), parent.depth + 1, parent.arrival[from], speed);
    }

    private static float length(final float[] x, final float[] y, final float[] z, final int size) {
        float length = 0.0f;
        for (int i = 1; i < size; i++)
            length += segment(x, y, z, i);
        return length;
    }

    /** The length from station i - 1 to station i. */
    private static float segment(final float[] x, final float[] y, final float[] z, final int i) {
        final float dx = x[i] - x[i - 1];
        final float dy = y[i] - y[i - 1];
        final float dz = z[i] - z[i - 1];
        return Mth.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** The trunk first, then the branches, each after the channel it forks off. */
    public Iterable<Channel> channels() {
        return Collections.unmodifiableList(this.channels);
    }

    /** One line of the bolt: its stations, from where the leader enters it onward. */
    public static final class Channel {
        private final float[] x;
        private final float[] y;
        private final float[] z;
        private final float[] arrival;
        private final int size;
        private final int depth;

        /** The leader enters at `start` ticks and goes on at `speed` blocks a tick. */
        Channel(final float[] x, final float[] y, final float[] z, final int size, final int depth, final float start, final float speed) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.size = size;
            this.depth = depth;
            this.arrival = new float[size];
            this.arrival[0] = start;
            for (int i = 1; i < size; i++)
                this.arrival[i] = this.arrival[i - 1] + segment(x, y, z, i) / speed;
        }

        public int size() {
            return this.size;
        }

        /** The tick after the strike's start at which the leader reaches each station. */
        public float[] arrival() {
            return this.arrival;
        }

        /** 0 for the trunk, 1 for its branches, 2 for theirs. */
        public int depth() {
            return this.depth;
        }

        public float x(final int station) {
            return this.x[station];
        }

        public float y(final int station) {
            return this.y[station];
        }

        public float z(final int station) {
            return this.z[station];
        }
    }
}
