package org.belnedex.dsurround.mixinutils;

import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.processing.LightningHandler;
import org.belnedex.dsurround.processing.FogHandler;
import org.belnedex.dsurround.processing.PrecipitationHandler;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.RainSurfaceTally;

/**
 * What the mixins reach the mod through: its parts, the state of the frame they hook, and the guards that keep a
 * failing hook from taking the game down.
 */
public final class MixinHelpers {

    public static final Guard PRECIPITATION_AHEAD_GUARD = new Guard("Building rain and snow ahead");
    public static final Guard PRECIPITATION_GUARD = new Guard("Particle rain and snow");
    public static final Guard STORM_RAIN_GUARD = new Guard("Storm strength in vanilla's rain");
    public static final Guard RAIN_SOUNDS_GUARD = new Guard("Storm rain sounds");
    public static final Guard RAIN_SPLASHES_GUARD = new Guard("Hiding vanilla's rain splashes");
    public static final Guard LIGHTNING_GUARD = new Guard("Branching lightning");
    public static final Guard WEATHER_FOG_GUARD = new Guard("Weather fog");
    public static final Guard FOG_TINT_GUARD = new Guard("Dust storm fog color");
    public static final Guard SKY_TINT_GUARD = new Guard("Dust storm sky color");
    public static final Guard SUNSET_TINT_GUARD = new Guard("Dust storm sunrise and sunset color");
    public static final Guard VANILLA_FIRE_GUARD = new Guard("Flames on burning mobs");
    public static final Guard DEATH_PUFFS_GUARD = new Guard("Dark mist when mobs die");

    /** Whether the level renderer is in its main pass, where the particle weather replaces vanilla's. */
    public static volatile boolean inMainPass;

    private MixinHelpers() {
    }

    public static PrecipitationHandler precipitation() {
        return ContainerManager.resolve(PrecipitationHandler.class);
    }

    public static LightningHandler lightning() {
        return ContainerManager.resolve(LightningHandler.class);
    }

    public static FogHandler fog() {
        return ContainerManager.resolve(FogHandler.class);
    }

    public static IWeatherSimulation weather() {
        return ContainerManager.resolve(IWeatherSimulation.class);
    }

    public static RainSurfaceTally rainSurfaces() {
        return ContainerManager.resolve(RainSurfaceTally.class);
    }

    public static ITagLibrary tags() {
        return ContainerManager.resolve(ITagLibrary.class);
    }

    public static ISoundLibrary sounds() {
        return ContainerManager.resolve(ISoundLibrary.class);
    }

    /** Runs a hook's work; on its first throw the failure is logged once and the hook stands down for good. */
    public static final class Guard {

        /** A boolean answer a guarded hook works out. */
        @FunctionalInterface
        public interface Test {
            boolean test();
        }

        /** A float a guarded hook works out. */
        @FunctionalInterface
        public interface FloatCall {
            float get();
        }

        private final String what;
        private volatile boolean failed;

        Guard(final String what) {
            this.what = what;
        }

        /** Runs the call unless the hook stood down. */
        public void run(final Runnable call) {
            if (this.failed)
                return;
            try {
                call.run();
            } catch (final Throwable t) {
                fail(t);
            }
        }

        /** The call's answer, or {@code otherwise} once the hook stood down. */
        public boolean test(final Test call, final boolean otherwise) {
            if (this.failed)
                return otherwise;
            try {
                return call.test();
            } catch (final Throwable t) {
                fail(t);
                return otherwise;
            }
        }

        /** The call's value, or {@code otherwise} once the hook stood down. */
        public float get(final FloatCall call, final float otherwise) {
            if (this.failed)
                return otherwise;
            try {
                return call.get();
            } catch (final Throwable t) {
                fail(t);
                return otherwise;
            }
        }

        /// Stands the hook down for a failure it caught itself.
        public void failed(final Throwable t) {
            fail(t);
        }

        private void fail(final Throwable t) {
            this.failed = true;
            Library.LOGGER.error(t, "%s failed and is off until the game restarts", this.what);
        }
    }
}
