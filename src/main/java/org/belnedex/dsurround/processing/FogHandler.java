package org.belnedex.dsurround.processing;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.entity.player.Player;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.processing.fog.ExtendedViewFog;
import org.belnedex.dsurround.processing.fog.WeatherFogRangeCalculator;

/**
 * Runs the weather fog: ticks its calculator, works out each frame's fog distances from the ones the game set up,
 * tints the fog, sky and sunset colours, and reports how far the sky fog reaches.
 */
public class FogHandler extends AbstractClientHandler {

    private final WeatherFogRangeCalculator weather;

    /** Where the sky was fogged out in the last frame; no frame yet leaves the sky clear. */
    private float skyFogEnd = Float.POSITIVE_INFINITY;

    public FogHandler(final WeatherFogRangeCalculator weather, final Configuration config, final IModLog logger) {
        super("Fog Handler", config, logger);
        this.weather = weather;
    }

    @Override
    public void process(final Player player) {
        this.weather.tick();
    }

    @Override
    public void onDisconnect() {
        this.weather.disconnect();
        this.skyFogEnd = Float.POSITIVE_INFINITY;
    }

    /**
     * Puts our fog distances into the fog the game set up. When the game's fog reaches past the terrain drawn (a mod
     * draws further), ours are stretched toward it.
     *
     * @param drawDistBlocks how far the terrain is drawn, in blocks
     */
    public void finishFog(final FogData target, final float drawDistBlocks, final float partialTick) {
        if (this.weather.enabled()) {
            final FogData given = copy(target);
            final FogData ours = this.weather.render(copy(given), drawDistBlocks, partialTick);
            if (ExtendedViewFog.isExtended(given, drawDistBlocks)) {
                ExtendedViewFog.apply(target, given, ours, drawDistBlocks);
            } else {
                target.environmentalStart = ours.environmentalStart;
                target.environmentalEnd = ours.environmentalEnd;
                target.skyEnd = ours.skyEnd;
                target.cloudEnd = ours.cloudEnd;
            }
        }
        this.skyFogEnd = target.skyEnd;
    }

    /** Tints the fog colour toward the dust of a dust storm. */
    public void tintFogColor(final float[] rgb, final float partialTick) {
        if (this.weather.enabled())
            this.weather.tintFogColor(rgb, partialTick);
    }

    /** Tints the sky colour as the fog is tinted, so the sky and the fog it fades into agree. */
    public void tintSkyColor(final float[] rgb, final float partialTick) {
        tintFogColor(rgb, partialTick);
    }

    /** Tints the sunrise and sunset colour toward the dust and thins it. */
    public void tintSunsetColor(final float[] rgba, final float partialTick) {
        if (this.weather.enabled())
            this.weather.tintSunsetColor(rgba, partialTick);
    }

    /** Where the sky was fogged out in the last frame, in blocks. */
    public float skyFogEnd() {
        return this.skyFogEnd;
    }

    private static FogData copy(final FogData data) {
        final FogData copy = new FogData();
        copy.environmentalStart = data.environmentalStart;
        copy.environmentalEnd = data.environmentalEnd;
        copy.renderDistanceEnd = data.renderDistanceEnd;
        copy.skyEnd = data.skyEnd;
        copy.cloudEnd = data.cloudEnd;
        return copy;
    }
}
