/*
 * Records the session a profile was taken in as one Flight Recorder event. write copies every
 * component of a ProfileEnvironment into the field of the same name and commits the event, so each
 * call adds one event.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

/**
 * The session a profile was recorded in, once per recording. The field names are those of
 * {@link ProfileEnvironment}'s components, which the summary reads them by.
 */
@Name("dsurround.Environment")
@Label("Environment")
@Category({"dsurround"})
@Description("The game, the rendering device and the options a dsurround profile was recorded with")
@StackTrace(false)
public final class EnvironmentEvent extends Event {

    @Label("Mod")
    String mod;
    // Mods is a count, unlike the text held in Mod.
    @Label("Mods")
    int mods;
    @Label("GPU")
    String gpu;
    @Label("GPU Vendor")
    String gpuVendor;
    @Label("GPU Type")
    String gpuType;
    @Label("Driver")
    String driver;
    @Label("Backend")
    String backend;
    @Label("Graphics")
    String graphics;
    @Label("Shader Pack")
    boolean shaderPack;
    @Label("Render Distance")
    int renderDistance;
    @Label("Width")
    int width;
    @Label("Height")
    int height;
    @Label("Frame Rate Limit")
    int frameRateLimit;
    @Label("Vsync")
    boolean vsync;
    @Label("Dev Run")
    String devRun;
    @Label("Java")
    String java;
    @Label("OS")
    String os;

    // Each field is assigned straight from its component with no conversion, so a new component
    // needs both a field above and an assignment below, under the name the summary reads.
    static void write(final ProfileEnvironment environment) {
        final var event = new EnvironmentEvent();
        event.mod = environment.mod();
        event.mods = environment.mods();
        event.gpu = environment.gpu();
        event.gpuVendor = environment.gpuVendor();
        event.gpuType = environment.gpuType();
        event.driver = environment.driver();
        event.backend = environment.backend();
        event.graphics = environment.graphics();
        event.shaderPack = environment.shaderPack();
        event.renderDistance = environment.renderDistance();
        event.width = environment.width();
        event.height = environment.height();
        event.frameRateLimit = environment.frameRateLimit();
        event.vsync = environment.vsync();
        event.devRun = environment.devRun();
        event.java = environment.java();
        event.os = environment.os();
        // commit writes the event only when the recording has dsurround.Environment enabled;
        // otherwise the copied values are dropped.
        event.commit();
    }
}
