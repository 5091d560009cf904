// Stand-in for the game's level extraction: prepares, before the level is drawn, what the frame draws of it; here
// the weather.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.WeatherRenderState;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LevelExtractor {
    private final WeatherEffectRenderer weatherEffectRenderer;

    public LevelExtractor(final WeatherEffectRenderer weatherEffectRenderer) {
        this.weatherEffectRenderer = weatherEffectRenderer;
    }

    /// The frame's weather, prepared afresh; left blank where nothing prepares it.
    public WeatherRenderState extractLevel(final Level level, final Vec3 camera, final float partialTick) {
        final WeatherRenderState weather = new WeatherRenderState();
        this.weatherEffectRenderer.extractRenderState(level, partialTick, camera, weather);
        return weather;
    }
}
