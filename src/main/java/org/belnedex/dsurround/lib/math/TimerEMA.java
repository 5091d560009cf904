package org.belnedex.dsurround.lib.math;

/// The moving average of a time measured in nanoseconds, reported in milliseconds, with the highest time seen.
public class TimerEMA extends EMA implements ITimer {

    private double peakNanos;

    public TimerEMA(final String name) {
        super(name);
    }

    public void update(final long nanos) {
        super.update(nanos);
        this.peakNanos = Math.max(this.peakNanos, nanos);
    }

    @Override
    public double getMSecs() {
        return get() / 1_000_000.0;
    }

    public double getPeakMSecs() {
        return this.peakNanos / 1_000_000.0;
    }
}
