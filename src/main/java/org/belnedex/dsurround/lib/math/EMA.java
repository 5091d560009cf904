package org.belnedex.dsurround.lib.math;

/// An exponential moving average over about the last hundred values.
public class EMA {

    private static final double FACTOR = 2.0 / (100 + 1);

    private final String name;
    private double value = Double.NaN;

    public EMA(final String name) {
        this.name = name;
    }

    public void update(final double sample) {
        // The first sample starts the average.
        this.value = Double.isNaN(this.value) ? sample : this.value + FACTOR * (sample - this.value);
    }

    /// The average, NaN before the first sample.
    public double get() {
        return this.value;
    }

    @Override
    public String toString() {
        return "%s: %.3f".formatted(this.name, this.value);
    }
}
