package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.GpuQueryPool;

import java.util.OptionalLong;
import java.util.function.IntSupplier;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.math.EMA;
import org.belnedex.dsurround.lib.math.ITimer;
import org.belnedex.dsurround.lib.math.TimerEMA;

/**
 * Times a render cost: CPU time with System.nanoTime, GPU time with
 * timestamp queries, between begin() and end().
 */
public final class RenderTimer implements ITimer {

    // Query slot pairs kept in flight.
    private static final int FRAMES = 4;

    // A timer not measured within this span reports as stale.
    private static final long STALE_AFTER_NANOS = 1_000_000_000L;

    private final String name;
    private final boolean perTick;
    private final TimerEMA cpu;
    private final TimerEMA gpu;
    private final EMA count;
    // getCount reports NaN until a count was recorded.
    private boolean counted;

    // Null where timestamp queries are unsupported or the pool cannot be
    // created; the CPU time still measures.
    @Nullable
    private GpuQueryPool timestamps;
    // Ticks to nanoseconds.
    private float timestampPeriod = 1.0f;

    /**
     * Slot i owns query indices 2i (begin) and 2i + 1 (end); slot 3 uses 6 and 7 of the pool's 8.
     * pending[i] stays true from end() until collect() has read both values.
     */
    private final boolean[] pending = new boolean[FRAMES];
    private int frame;
    private boolean measuring;

    private long cpuStart;
    private long lastMeasured;

    // Resolved on the first begin().
    private Boolean supported;

    /**
     * @param name The timer's name
     */
    public RenderTimer(String name) {
        this(name, false);
    }

    /**
     * @param perTick Flag reported by {@link #isPerTick()}
     */
    public RenderTimer(String name, boolean perTick) {
        this.name = name;
        this.perTick = perTick;
        this.cpu = new TimerEMA(name);
        this.gpu = new TimerEMA(name);
        this.count = new EMA(name);
    }

    /**
     * Records an item count for the measured work.
     */
    public void count(int items) {
        this.count.update(items);
        this.counted = true;
    }

    /**
     * @return The averaged count recorded with {@link #count(int)}, or
     *     NaN until one was recorded.
     */
    public double getCount() {
        // NaN keeps "never counted" apart from an average of zero.
        return this.counted ? this.count.get() : Double.NaN;
    }

    /**
     * Opens the bracket. The GPU measurement is skipped while this slot's
     * query pair is still pending.
     */
    public void begin() {
        this.cpuStart = System.nanoTime();

        if (!this.isSupported())
            return;

        this.collect();
        // While this slot's pair is still unresolved, the GPU side of this bracket is skipped
        // rather than overwriting it. The CPU time still records.
        if (this.pending[this.frame])
            return;

        RenderSystem.getDevice().createCommandEncoder().writeTimestamp(this.timestamps, 2 * this.frame);
        this.measuring = true;
    }

    /**
     * Closes the bracket.
     */
    public void end() {
        // A zero cpuStart means no bracket is open, so an unmatched end() records no CPU sample.
        if (this.cpuStart != 0) {
            final long now = System.nanoTime();
            this.cpu.update(now - this.cpuStart);
            this.cpuStart = 0;
            this.lastMeasured = now;
        }

        // Set only when begin() wrote the start timestamp, so an end timestamp never goes out
        // without its partner.
        if (!this.measuring)
            return;

        RenderSystem.getDevice().createCommandEncoder().writeTimestamp(this.timestamps, 2 * this.frame + 1);

        this.measuring = false;
        this.pending[this.frame] = true;
        // Advances the ring of FRAMES slots. The slot is reused only after collect() clears it.
        this.frame = (this.frame + 1) % FRAMES;
    }

    /**
     * Brackets {@code draw} between begin() and end().
     */
    public void time(Runnable draw) {
        this.begin();

        try {
            draw.run();
        } finally {
            this.end();
        }
    }

    /**
     * As the Runnable form, recording the count {@code count} reports after
     * the draw, before the bracket closes.
     */
    public void time(Runnable draw, IntSupplier count) {
        this.begin();

        try {
            draw.run();
            // The count is recorded only when the draw returns normally. The bracket closes either
            // way.
            this.count(count.getAsInt());
        } finally {
            this.end();
        }
    }

    /**
     * @return Whether no CPU measurement closed within the stale span.
     */
    public boolean isStale() {
        // Zero means no CPU bracket has ever closed.
        return this.lastMeasured == 0 || System.nanoTime() - this.lastMeasured >= STALE_AFTER_NANOS;
    }

    private void collect() {
        // A pair still resolving stays pending.
        for (int i = 0; i < FRAMES; i++) {
            if (!this.pending[i])
                continue;

            // Both values must be available before the slot is freed. A missing one leaves it
            // pending for a later begin().
            final OptionalLong end = this.timestamps.getValue(2 * i + 1);
            if (end.isEmpty())
                continue;
            final OptionalLong begin = this.timestamps.getValue(2 * i);
            if (begin.isEmpty())
                continue;

            this.pending[i] = false;

            // A pair whose end precedes its begin still frees the slot but adds no sample.
            if (end.getAsLong() >= begin.getAsLong())
                this.gpu.update(nanos(end.getAsLong() - begin.getAsLong(), this.timestampPeriod));
        }
    }

    /**
     * Converts a timestamp tick delta to nanoseconds, rounded.
     */
    static long nanos(long ticks, float timestampPeriod) {
        // The product is taken in double to keep large tick counts exact enough. 1000 ticks at a
        // period of 52.08 gives 52080 ns.
        return Math.round((double) ticks * timestampPeriod);
    }

    private boolean isSupported() {
        // Resolved once on the first begin(). A failure here disables GPU timing for the timer's
        // lifetime. Until then supported stays null and toString shows GPU columns.
        if (this.supported == null) {
            try {
                this.timestamps = RenderSystem.getDevice().createTimestampQueryPool(2 * FRAMES);
                this.timestampPeriod = RenderSystem.getDevice().getDeviceInfo().timestampPeriod();
            } catch (final RuntimeException ignored) {
                // A failed query-pool allocation leaves only the CPU side timed.
                this.timestamps = null;
            }

            this.supported = this.timestamps != null;
        }

        return this.supported;
    }

    /**
     * @return The perTick flag given at construction.
     */
    public boolean isPerTick() {
        return this.perTick;
    }

    /**
     * @return The timer's name - also prefixes toString.
     */
    public String name() {
        return this.name;
    }

    @Override
    public double getMSecs() {
        // Reports GPU time; the CPU figures come from getCpuMSecs().
        return this.gpu.getMSecs();
    }

    /**
     * Peak GPU time.
     */
    public double getPeakMSecs() {
        return this.gpu.getPeakMSecs();
    }

    public double getCpuMSecs() {
        return this.cpu.getMSecs();
    }

    public double getCpuPeakMSecs() {
        return this.cpu.getPeakMSecs();
    }

    @Override
    public String toString() {
        final String cpu = String.format("%s:%7.3f,%7.3f", this.name, this.cpu.getMSecs(), this.cpu.getPeakMSecs());
        // GPU timing unavailable: show only the CPU figures.
        if (Boolean.FALSE.equals(this.supported))
            return cpu + " /    n/a";
        return String.format("%s /%7.3f,%7.3f", cpu, this.gpu.getMSecs(), this.gpu.getPeakMSecs());
    }
}
