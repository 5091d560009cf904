/*
 * Tests WeatherSimulation on its own with default weather options, with no game run.
 * StormIntensity.of sorts a level into a band. A set strength overrides the simulation's intensity
 * but never raises the rain above the game's. The seasonal cap is taken at once when set, then
 * eases by CAP_STEP when given NaN.
 */
package org.belnedex.dsurround.runtime.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.Configuration;

class WeatherSimulationTest {

    private final Configuration.WeatherOptions options = new Configuration.WeatherOptions();
    /**
     * A new simulation for each test method, so the tests share no state.
     */
    private final WeatherSimulation simulation = new WeatherSimulation(this.options);

    @Test
    void intensityFallsInItsBand() {
        assertEquals(StormIntensity.NONE, StormIntensity.of(0F));
        assertEquals(StormIntensity.LIGHT, StormIntensity.of(0.1F));
        // A value exactly at MODERATE's level falls in MODERATE, so a band includes its own level.
        assertEquals(StormIntensity.MODERATE, StormIntensity.of(StormIntensity.MODERATE.level()));
        assertEquals(StormIntensity.HEAVY, StormIntensity.of(1F));
    }

    @Test
    void stormStaysWithinItsMaximumAndTheOverrideHoldsIt() {
        this.simulation.update(1F, 1F, 3L, 1000L);
        final float maximum = this.simulation.maxIntensity();
        assertTrue(maximum >= 0.2F && maximum <= 1F, "maximum " + maximum);
        assertTrue(this.simulation.intensity() <= maximum);
        // With the game's rain at full, the rain level the simulation gives equals its intensity.
        assertEquals(this.simulation.intensity(), this.simulation.rainLevel(1F));

        this.simulation.setStrength(0.3F);
        assertEquals(Optional.of(0.3F), this.simulation.strengthSet());
        this.simulation.update(1F, 1F, 3L, 1001L);
        assertEquals(0.3F, this.simulation.intensity());
        // 0.3 falls in the LIGHT band.
        assertEquals(StormIntensity.LIGHT, this.simulation.band());
        // The override never raises the rain above the game's.
        assertEquals(0.1F, this.simulation.rainLevel(0.1F));

        this.simulation.clearStrength();
        // Clearing the override brings back the maximum drawn before, not a new one.
        assertEquals(maximum, this.simulation.maxIntensity());
        // A clear sky ends the storm.
        this.simulation.update(0F, 0F, 3L, 1002L);
        assertEquals(StormIntensity.NONE, this.simulation.band());
    }

    @Test
    void seasonalCapIsTakenFirstThenEasedAndNoLimitIsOne() {
        this.simulation.setStrength(1F);
        this.simulation.updateSeasonalCap(0.5F);
        assertEquals(0.5F, this.simulation.seasonalCap());
        // The season holds the rain below the storm's strength.
        assertEquals(0.5F, this.simulation.precipitationLevel(1F));
        this.simulation.updateSeasonalCap(Float.NaN);
        // NaN, no limit, moves the cap one step from 0.5 toward one instead of lifting it at once.
        assertEquals(0.5F + WeatherSimulation.CAP_STEP, this.simulation.seasonalCap(), 1e-6F);
    }
}
