package org.belnedex.dsurround.runtime.audio;

import org.jetbrains.annotations.Nullable;

public record FixedFilter(Type type, float gainLF, float gainHF) {

    public enum Type {
        LOW_PASS,
        HIGH_PASS,
        BAND_PASS
    }

    public FixedFilter {
        // Written as a negated range check so that NaN gains are rejected too
        if (!(gainLF >= 0 && gainLF <= 1 && gainHF >= 0 && gainHF <= 1))
            throw new IllegalArgumentException("filter gains are 0 to 1: " + gainLF + ", " + gainHF);
    }

    /**
     * Low frequencies pass at full gain 1 and only the high-frequency gain is chosen; it must be 0
     * to 1 or the constructor throws.
     */
    public static FixedFilter lowPass(float gainHF) {
        return new FixedFilter(Type.LOW_PASS, 1, gainHF);
    }

    /**
     * The mirror of lowPass: high frequencies stay at gain 1 and only gainLF is chosen.
     */
    public static FixedFilter highPass(float gainLF) {
        return new FixedFilter(Type.HIGH_PASS, gainLF, 1);
    }

    public static FixedFilter bandPass(float gainLF, float gainHF) {
        return new FixedFilter(Type.BAND_PASS, gainLF, gainHF);
    }

    /**
     * Interface for classes that need to supply an optional fixed filter.
     */
    public interface Carrier {

        /**
         * @return optional filter for this instance, or {@code null} if none
         */
        @Nullable
        FixedFilter fixedFilter();
    }
}
