/*
 * Declares a Java Flight Recorder event that sums up the classic aurora over one second, under the
 * dsurround category. Stack traces are off, so committing it records only the labelled fields:
 * frame and band counts, the aurora's shape, its strength and the pixels covered.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

/**
 * The classic aurora over a second: its shape and what drawing it covered.
 */
@Name("dsurround.Aurora")
@Label("Aurora")
@Category({"dsurround"})
@Description("The classic aurora over a second: its shape, how strongly it was drawn and the pixels it covered")
@StackTrace(false)
public final class AuroraEvent extends Event {

    @Label("Frames")
    int frames;
    @Label("Bands")
    int bands;
    @Label("Distance")
    float distance;
    @Label("Length")
    float length;
    @Label("Altitude")
    float altitude;
    @Label("Height")
    float height;
    @Label("Heading")
    @Description("Degrees")
    float heading;
    @Label("Strength")
    float strength;
    @Label("Pixels")
    double pixels;
    @Label("Screen Share")
    double screenShare;
}
