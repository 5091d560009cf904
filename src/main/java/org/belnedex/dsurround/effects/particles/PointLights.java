package org.belnedex.dsurround.effects.particles;

import java.util.ArrayList;
import java.util.List;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.di.ContainerManager;

/**
 * Small coloured lights that particles cast for a frame: each is queued while the particles are drawn.
 */
public final class PointLights {

    /** One light: where it is, its colour, how strong and how far it reaches. */
    record Light(double x, double y, double z, float red, float green, float blue, float strength, float radius) {
    }

    private static final List<Light> LIGHTS = new ArrayList<>();

    private PointLights() {
    }

    /** Queues a light for this frame. */
    public static void add(final double x, final double y, final double z, final float red, final float green, final float blue,
                           final float strength, final float radius) {
        LIGHTS.add(new Light(x, y, z, red, green, blue, strength, radius));
    }

    /** Whether flames cast light, as the flame jet options say. */
    public static boolean flameLightsOn() {
        return ContainerManager.resolve(Configuration.class).flameJetOptions.enableLight;
    }

    /** Whether firefly glows cast light, as the firefly options say. */
    public static boolean fireflyLightsOn() {
        return ContainerManager.resolve(Configuration.class).fireflyOptions.enableLight;
    }
}
