/*
 * Defines a JFR event naming one installed mod, and write emits one such event per entry of the
 * given list, in list order.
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
 * An installed mod's id and version, one event each.
 */
@Name("dsurround.Mod")
@Label("Mod")
@Category({"Dynamic Surroundings"})
@Description("An installed mod's id and version, as a Dynamic Surroundings profile was recorded with")
@StackTrace(false)
public final class ModEvent extends Event {

    @Label("Id")
    String id;
    @Label("Version")
    String version;

    // An empty list commits nothing; each mod gets its own event so the recording lists them one
    // by one.
    static void write(final List<ProfileMod> mods) {
        for (final var mod : mods) {
            final var event = new ModEvent();
            event.id = mod.id();
            event.version = mod.version();
            event.commit();
        }
    }
}
