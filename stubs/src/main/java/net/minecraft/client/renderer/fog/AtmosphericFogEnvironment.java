// Stand-in for the game's atmospheric fog environment: the fog of open air, its colour from the time of day and its
// distances from the render distance, both drawn in by rain.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.util.Mth;

public class AtmosphericFogEnvironment {
    /// Where the fog starts, as a share of the render distance, under a clear sky and in full rain.
    private static final float CLEAR_START = 0.75F;
    private static final float RAIN_START = 0.25F;
    /// Where the fog ends in full rain, as a share of the render distance; under a clear sky it ends there.
    private static final float RAIN_END = 0.75F;

    /// The fog's colour: pale blue by day, dark at night, greyer in rain.
    public float[] getBaseColor(final ClientLevel level, final float partialTick) {
        final float daylight = Mth.clamp(SkyRenderer.sunHeight(level, partialTick) * 2.0F + 0.5F, 0.0F, 1.0F);
        final float shade = (0.05F + 0.95F * daylight) * (1.0F - 0.4F * level.getRainLevel(partialTick));
        return new float[]{0.75F * shade, 0.85F * shade, 1.0F * shade};
    }

    /// The distances: the fog ends at the render distance, rain draws it in; the clouds are fogged out at their range.
    public void setupFog(final FogData data, final ClientLevel level, final float partialTick) {
        final float rain = level.getRainLevel(partialTick);
        data.environmentalStart = data.renderDistanceEnd * Mth.lerp(rain, CLEAR_START, RAIN_START);
        data.environmentalEnd = data.renderDistanceEnd * Mth.lerp(rain, 1.0F, RAIN_END);
        data.skyEnd = data.renderDistanceEnd;
        data.cloudEnd = Minecraft.getInstance().options.cloudRange().get() * 16.0F;
    }
}
