package org.belnedex.dsurround.lib.math;

/// Something timed, reported as an average in milliseconds.
public interface ITimer {

    double getMSecs();
}
