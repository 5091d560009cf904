package org.belnedex.dsurround.profiling;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import org.belnedex.dsurround.effects.aurora.AuroraActivity;
import org.belnedex.dsurround.effects.aurora.AuroraColor;
import org.belnedex.dsurround.effects.aurora.RealisticAurora;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.processing.AuroraHandler;
import org.belnedex.dsurround.processing.CloudHandler;
import org.belnedex.dsurround.processing.GroundFogHandler;
import org.belnedex.dsurround.processing.WindowFrostHandler;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;

/**
 * Each scene names its settle time in seconds and the commands run to set it up. setUp prepares
 * what the commands can't reach and hands back the teardown.
 */
public enum ProfileScene {

    GENERAL(3, List.of()) {
        @Override
        Runnable setUp() {
            return () -> {
            };
        }
    },

    /**
     * Midnight with time and weather frozen, so the sky stays dark and clear for the whole settle
     * time.
     */
    AURORA(12, List.of("time set midnight", "gamerule advance_time false", "weather clear", "gamerule advance_weather false")) {
        @Override
        Runnable setUp() {
            var handler = ContainerManager.resolve(AuroraHandler.class);

            // Hold a storm in its expansion phase at normal colour; the teardown puts back the
            // player's own holds
            var activity = handler.heldActivity();
            // All three holds are read before any is overridden, or the teardown would restore the
            // scene's own values.
            var phase = handler.heldPhase();
            var color = handler.heldColor();
            handler.holdActivity(AuroraActivity.STORM);
            handler.holdPhase(RealisticAurora.Phase.EXPANSION);
            handler.holdColor(AuroraColor.NORMAL);
            return () -> {
                // clearHeld runs before the player's holds are re-applied; the other way round it
                // would wipe them again. Holds the player never had stay cleared.
                handler.clearHeld();
                activity.ifPresent(handler::holdActivity);
                phase.ifPresent(handler::holdPhase);
                color.ifPresent(handler::holdColor);
            };
        }
    },

    GROUND_FOG(6, List.of("weather clear", "gamerule advance_weather false")) {
        @Override
        Runnable setUp() {
            var handler = ContainerManager.resolve(GroundFogHandler.class);
            // The hold's previous value is read as an argument, before hold runs the force, so the
            // teardown sees the player's value and not 1.
            return hold(handler.forced(), () -> handler.setForced(1F), handler::setForced, handler::clearForced);
        }
    },

    WEATHER(6, List.of("weather thunder", "gamerule advance_weather false")) {
        @Override
        Runnable setUp() {
            var weather = ContainerManager.resolve(IWeatherSimulation.class);
            return hold(weather.strengthSet(), () -> weather.setStrength(1F), weather::setStrength, weather::clearStrength);
        }
    },

    CLOUDS(8, List.of("weather thunder", "gamerule advance_weather false")) {
        @Override
        Runnable setUp() {
            var weather = ContainerManager.resolve(IWeatherSimulation.class);
            var handler = ContainerManager.resolve(CloudHandler.class);

            // Hold full storm strength and forced clouds; the teardown restores exactly what the
            // player had, hold or no hold
            var restoreStrength = hold(weather.strengthSet(), () -> weather.setStrength(1F), weather::setStrength, weather::clearStrength);
            // Read before the next line overrides it, for the same reason as the strength hold
            // above.
            var clouds = handler.forced();
            handler.setForced(CLOUD_COVERAGE, CLOUD_THICKNESS);
            return () -> {
                // Clouds are restored before the storm strength, the reverse of the order they
                // were forced in.
                clouds.ifPresentOrElse(hold -> handler.setForced(hold.coverage(), hold.thickness()), handler::clearForced);
                restoreStrength.run();
            };
        }
    },

    FROST(6, List.of()) {
        @Override
        Runnable setUp() {
            var handler = ContainerManager.resolve(WindowFrostHandler.class);
            return hold(handler.forced(), () -> handler.setForced(1F), handler::setForced, handler::clearForced);
        }
    };

    static final float CLOUD_COVERAGE = 0.55F;

    static final float CLOUD_THICKNESS = 96F;

    private final int settle;
    private final List<String> commands;

    ProfileScene(final int settle, final List<String> commands) {
        this.settle = settle;
        this.commands = commands;
    }

    /// Prepares the scene, holding whatever it needs to hold, and returns the teardown that puts
    /// back exactly what the player had, which may have been a hold already
    abstract Runnable setUp();

    /**
     * Locale.ROOT keeps the name fixed whatever the player's locale. For example, GROUND_FOG gives
     * "ground_fog".
     */
    public String commandName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    public Component what() {
        return Component.translatable(this.translationKey() + ".what");
    }

    public Component tip() {
        return Component.translatable(this.translationKey() + ".tip");
    }

    /**
     * For example "dsurround.profile.scene.ground_fog", to which what() and tip() add ".what" and
     * ".tip".
     */
    String translationKey() {
        return "dsurround.profile.scene." + this.commandName();
    }

    /// How many seconds the scene is given to settle
    public int settle() {
        return this.settle;
    }

    /// Commands run to set up the scene
    public List<String> commands() {
        return this.commands;
    }

    /// Forces a feature and returns the action that restores exactly what the player had
    private static Runnable hold(final Optional<Float> previous, final Runnable force, final Consumer<Float> restore, final Runnable clear) {
        force.run();
        // The teardown restores the captured value, or clears the feature when there was none to
        // capture.
        return () -> previous.ifPresentOrElse(restore, clear);
    }
}
