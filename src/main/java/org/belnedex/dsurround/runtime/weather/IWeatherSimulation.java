package org.belnedex.dsurround.runtime.weather;

import java.util.Optional;

/**
 * Computes and reports descriptive information about the current weather state, abstracting the
 * underlying weather source.
 */
public interface IWeatherSimulation {

    /** The rain level at a partial tick. */
    float rainLevel(float partialTicks);

    /** The precipitation level at a partial tick. */
    float precipitationLevel(float partialTicks);

    /** The seasonal cap on the weather's strength. */
    float seasonalCap();

    /** The current intensity. */
    float intensity();

    /** The maximum intensity. */
    float maxIntensity();

    /** The vanilla rain level. */
    float vanillaLevel();

    /** The intensity band of the current weather. */
    StormIntensity band();

    // ------------------------------------------------------------------------
    // Override Methods

    /** Whether the simulation is active. */
    boolean isSimulating();

    /**
     * Forces the weather's strength instead of letting the simulation decide it.
     *
     * @param strength the strength to hold
     */
    void setStrength(float strength);

    /**
     * Releases a forced strength.
     */
    void clearStrength();

    /** The forced strength, if one is set. */
    Optional<Float> strengthSet();
}
