/*
 * Records each ProfileFeature as its own Flight Recorder event. write walks the list in order and
 * commits a fresh event for each entry, copying kind, name, state and usual one to one.
 */
package org.belnedex.dsurround.profiling;

import java.util.List;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

/**
 * A hook, conflict or setting as a profile was recorded, one event each.
 */
@Name("dsurround.Feature")
@Label("Feature")
@Category({"dsurround"})
@Description("An optional hook, a feature standing aside for another mod, or a setting, as a dsurround profile was recorded with")
@StackTrace(false)
public final class FeatureEvent extends Event {

    @Label("Kind")
    @Description("hook, conflict or setting")
    String kind;
    @Label("Name")
    String name;
    @Label("State")
    String state;
    // ProfileFeature.capture sets this for a hook that is not missing, a conflict that is not
    // blocked, or a setting equal to its default.
    @Label("Usual")
    @Description("Whether it stood as it usually does")
    boolean usual;

    /** Commits one event per feature, in list order. */
    static void write(final List<ProfileFeature> features) {
        // An empty list commits nothing.
        for (final var feature : features) {
            final var event = new FeatureEvent();
            event.kind = feature.kind();
            event.name = feature.name();
            event.state = feature.state();
            event.usual = feature.usual();
            event.commit();
        }
    }
}
