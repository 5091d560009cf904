// Stand-in for the game's weather renderer: prepares the frame's rain and snow, a sheet for every column near the
// camera where rain or snow falls down to the camera's height or below, and draws them.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class WeatherEffectRenderer {
    private static final int RADIUS = 5;

    public void extractRenderState(final Level level, final float partialTick, final Vec3 camera, final WeatherRenderState state) {
        state.intensity = level.getRainLevel(partialTick);
        state.columns = 0;
        if (state.intensity <= 0.0F)
            return;
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                final int x = Mth.floor(camera.x) + dx;
                final int z = Mth.floor(camera.z) + dz;
                final BlockPos ground = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                if (level.hasChunk(x >> 4, z >> 4) && ground.getY() <= camera.y
                        && level.getBiome(ground).value().getPrecipitationAt(ground, level.getSeaLevel()) != Biome.Precipitation.NONE)
                    state.columns++;
            }
    }

    public void render(final WeatherRenderState state) {
        if (state.intensity > 0.0F)
            LevelRenderer.draw("Weather", RenderPipelines.WEATHER, 4 * state.columns);
    }
}
