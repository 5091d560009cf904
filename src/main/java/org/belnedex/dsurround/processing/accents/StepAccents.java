/*
 * Stores footstep segments in four parallel stores, all indexed by the factory count. add appends
 * a factory, filter, volume and pitch at the same index, and forEach replays them in insertion
 * order. clear lets one instance be reused across steps.
 */
package org.belnedex.dsurround.processing.accents;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.collections.ObjectArray;
import org.belnedex.dsurround.runtime.audio.FixedFilter;
import org.belnedex.dsurround.sound.ISoundFactory;

/**
 * Accumulator for the sound segments that make up a footstep. Each segment
 * carries its own volume and pitch scaling factors and an optional filter.
 */
public final class StepAccents {

    private final ObjectArray<ISoundFactory> factories = new ObjectArray<>(4);
    private final ObjectArray<FixedFilter> filters = new ObjectArray<>(4);

    /**
     * These arrays grow by doubling and may be longer than size(). Slots at or past size() hold
     * stale values.
     */
    private float[] volumeScales = new float[4];
    private float[] pitchScales = new float[4];

    public void add(final ISoundFactory factory) {
        this.add(factory, 1);
    }

    public void add(final ISoundFactory factory, final float volumeScale) {
        // Defaults are volume 1, pitch 1 and no filter.
        this.add(factory, volumeScale, 1, null);
    }

    public void add(final ISoundFactory factory, final float volumeScale, final float pitchScale, final @Nullable FixedFilter filter) {
        // The index is read before the factory is appended, so the float slots match the position
        // the factory will occupy.
        final int index = this.factories.size();
        if (index == this.volumeScales.length) {
            // For example, a fifth add with arrays of length 4 copies both arrays to length 8.
            this.volumeScales = Arrays.copyOf(this.volumeScales, index * 2);
            this.pitchScales = Arrays.copyOf(this.pitchScales, index * 2);
        }

        this.volumeScales[index] = volumeScale;
        this.pitchScales[index] = pitchScale;
        this.factories.add(factory);
        this.filters.add(filter);
    }

    public int size() {
        return this.factories.size();
    }

    /**
     * The float arrays are neither cleared nor shrunk; the next add overwrites them from index 0.
     */
    public void clear() {
        this.factories.clear();
        this.filters.clear();
    }

    public void forEach(final IAccentConsumer consumer) {
        // The loop is bounded by the factory count, not the array length, so stale float slots are
        // never read.
        for (int i = 0; i < this.factories.size(); i++) {
            consumer.accept(this.factories.get(i), this.volumeScales[i], this.pitchScales[i], this.filters.get(i));
        }
    }

    public interface IAccentConsumer {
        void accept(ISoundFactory factory, float volumeScale, float pitchScale, @Nullable FixedFilter filter);
    }
}
