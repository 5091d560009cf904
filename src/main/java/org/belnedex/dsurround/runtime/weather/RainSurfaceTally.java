package org.belnedex.dsurround.runtime.weather;

import java.util.Locale;
import java.util.StringJoiner;

/**
 * Tallies the surfaces rain fell on most recently, over the last {@link #SIZE} falls.
 */
public final class RainSurfaceTally {

    /**
     * How many recent falls are kept.
     */
    public static final int SIZE = 64;

    /**
     * Ring buffer of the surface ordinals of the recent falls.
     */
    private final byte[] recent = new byte[SIZE];

    /**
     * Number of falls added so far.
     */
    private volatile int count;

    /**
     * Records a fall on the given surface.
     */
    public void add(final RainSurface surface) {
        // The count is read once so the slot written and the next count agree. The volatile write
        // comes after the byte store so a reader that sees the new count also sees the byte.
        final var n = this.count;
        this.recent[n % SIZE] = (byte) surface.ordinal();
        this.count = n + 1;
    }

    /**
     * The share of each surface among the recent falls, most frequent first, or an empty string if
     * nothing was added.
     */
    public String summary() {
        // Until the ring fills, only the first count slots hold falls; after that, all SIZE do.
        final var n = Math.min(this.count, SIZE);
        if (n == 0)
            return "";

        final var surfaces = RainSurface.values();
        final var counts = new int[surfaces.length];
        // Ordinals index the counts directly; they fit in a byte with this few constants.
        for (var i = 0; i < n; i++)
            counts[this.recent[i]]++;

        final var joiner = new StringJoiner(", ");
        for (var found = 0; found < surfaces.length; found++) {
            // Repeated selection of the largest remaining count. Ties go to the lower ordinal
            // because of the strict comparison.
            var best = -1;
            for (var i = 0; i < counts.length; i++)
                if (counts[i] > 0 && (best < 0 || counts[i] > counts[best]))
                    best = i;
            if (best < 0)
                break;
            // For example, 48 soft falls out of 64 give "soft 75%". Shares are rounded separately
            // and may not add up to 100.
            joiner.add(String.format(Locale.ROOT, "%s %.0f%%", surfaces[best].name().toLowerCase(Locale.ROOT), counts[best] * 100.0F / n));
            counts[best] = 0;
        }

        return joiner.toString();
    }
}
