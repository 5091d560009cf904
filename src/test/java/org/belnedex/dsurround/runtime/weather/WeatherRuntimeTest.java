/*
 * A single game run in @BeforeAll serves both tests. A tick-end listener records, keyed by game
 * time, the simulation's storm intensity, the wind speed, the precipitation the seasonal
 * information gives at GROUND, and the biome there. The run clears the weather for 100 ticks, then
 * turns on thunder for 600 more, then switches the biome to desert for one tick. The tests read
 * only the maps, at times 100, 700 and 701.
 */
package org.belnedex.dsurround.runtime.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;

/// The weather runtime built at the start: a thunderstorm raises the storm and the wind, and dust blows where nothing
/// falls in a desert.
class WeatherRuntimeTest {

    private static final BlockPos GROUND = new BlockPos(0, 70, 0);

    @TempDir
    static Path gameDir;

    /// By game time: the storm intensity, the wind speed, what falls and the biome.
    private static final Map<Long, Float> INTENSITY = new HashMap<>();
    private static final Map<Long, Float> WIND = new HashMap<>();
    private static final Map<Long, Biome.Precipitation> FALLING = new HashMap<>();
    private static final Map<Long, Biome> BIOME = new HashMap<>();

    @BeforeAll
    static void play() throws Exception {
        // Registered before the run, so every tick of it is recorded. A later tick at the same
        // game time overwrites the earlier entry.
        IClientTickEnd.EVENT.register(client -> {
            final long time = client.level.getGameTime();
            INTENSITY.put(time, ContainerManager.resolve(IWeatherSimulation.class).intensity());
            WIND.put(time, ContainerManager.resolve(WindService.class).wind().speed());
            FALLING.put(time, ContainerManager.resolve(ISeasonalInformation.class).getPrecipitationAt(GROUND));
            BIOME.put(time, client.level.getBiome(GROUND).value());
        });
        // The order matters: the tests read 100 as the end of the clear spell, 700 as the end of
        // the thunder, and 701 as the first tick in the desert.
        GameRun.play(gameDir, List.of(), "weather clear", "tick 100", "weather thunder", "tick 600", "biome minecraft:desert", "tick 1",
                "exit");
    }

    @Test
    void thunderRaisesStormAndWind() {
        // Exactly zero: a clear sky leaves no storm at all.
        assertEquals(0.0F, INTENSITY.get(100L));
        assertTrue(INTENSITY.get(700L) > 0.0F, () -> "intensity " + INTENSITY.get(700L));
        // The wind at the end of the storm against the wind at the end of the clear spell.
        assertTrue(WIND.get(700L) > WIND.get(100L), () -> "wind " + WIND.get(100L) + " to " + WIND.get(700L));
    }

    @Test
    void dustBlowsInDryDesertOnly() {
        final var biomes = ContainerManager.resolve(IBiomeLibrary.class);
        // The biome before the switch, read in the storm.
        final Biome plains = BIOME.get(700L);
        final Biome desert = BIOME.get(701L);
        // In the storm rain falls on the plains and nothing on the desert.
        assertEquals(Biome.Precipitation.RAIN, FALLING.get(700L));
        assertEquals(Biome.Precipitation.NONE, FALLING.get(701L));
        assertTrue(DustStorms.isDusty(FALLING.get(701L), desert, biomes));
        // Rain in the desert is not dusty, and a dry plains below is not either, so dust needs
        // both no precipitation and the desert.
        assertFalse(DustStorms.isDusty(Biome.Precipitation.RAIN, desert, biomes));
        assertFalse(DustStorms.isDusty(FALLING.get(700L), plains, biomes));
        assertFalse(DustStorms.isDusty(Biome.Precipitation.NONE, plains, biomes));
    }
}
