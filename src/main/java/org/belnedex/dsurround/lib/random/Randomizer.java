/*
 * Wraps a game RandomSource and passes every draw straight to it, so the mod's sources fit
 * wherever the game takes one. Instances come from create, from one shared source, or from a
 * per-thread source that is made on each thread's first call.
 */
package org.belnedex.dsurround.lib.random;

import net.minecraft.util.RandomSource;

/// Makes the mod's random number sources.
public final class Randomizer implements IRandomizer {

    /**
     * Seeded once, from the clock, when the class loads.
     */
    private static final IRandomizer SHARED = create(System.nanoTime());
    /**
     * Mixing in the thread id gives threads that start in the same nanosecond different seeds.
     */
    private static final ThreadLocal<IRandomizer> PER_THREAD = ThreadLocal.withInitial(() -> create(System.nanoTime() ^ Thread.currentThread().threadId()));

    private final RandomSource source;

    private Randomizer(final RandomSource source) {
        this.source = source;
    }

    /// A source that gives the same numbers for the same seed.
    public static IRandomizer create(final long seed) {
        return new Randomizer(RandomSource.create(seed));
    }

    /// The shared source of the client thread's code.
    public static IRandomizer current() {
        // Returns the same instance on every call, from any thread.
        return SHARED;
    }

    /// A source of the calling thread's own.
    public static IRandomizer forThisThread() {
        return PER_THREAD.get();
    }

    @Override
    public RandomSource fork() {
        // The fork is wrapped again, so callers still get this class with its extra methods.
        return new Randomizer(this.source.fork());
    }

    @Override
    public void setSeed(final long seed) {
        this.source.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return this.source.nextInt();
    }

    @Override
    public int nextInt(final int bound) {
        return this.source.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return this.source.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return this.source.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return this.source.nextFloat();
    }

    @Override
    public double nextDouble() {
        return this.source.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return this.source.nextGaussian();
    }
}
