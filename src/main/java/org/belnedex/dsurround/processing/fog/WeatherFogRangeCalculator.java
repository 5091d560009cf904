package org.belnedex.dsurround.processing.fog;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.NotNull;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.processing.PrecipitationHandler;
import org.belnedex.dsurround.runtime.weather.DustStorms;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.Shelter;

/**
 * Thickens fog during dust storms and tints the fog and sunset colours toward the dust colour.
 */
public class WeatherFogRangeCalculator extends VanillaFogRangeCalculator {

    // Fog intensity at full dust storm strength.
    static final float DUST_FOG_INTENSITY = 0.85F;

    // Minimum fog start, in blocks, used when thickening for dust.
    static final float DUST_MIN_START = 2.0F;

    // Per-tick ease of the dust strength toward its target.
    static final float DUST_EASE_PER_TICK = 0.05F;

    // How strongly the dust colour tints the fog and sunset colours.
    static final float DUST_TINT = 0.8F;

    // Fraction of the sunset opacity removed at full dust strength.
    static final float DUST_SUNSET_FADE = 0.5F;

    private final IWeatherSimulation weatherSimulation;
    private final ISeasonalInformation seasons;
    private final IBiomeLibrary biomeLibrary;
    private final Configuration.WeatherOptions weatherOptions;
    private final PrecipitationHandler precipitation;
    /**
     * Eased dust strength at the last and current tick, interpolated by partialTick when rendering
     * and tinting.
     */
    private float previousDust;
    private float currentDust;
    // Colour of the dust storm around the player, used for tinting.
    private int dustColor = DustStorms.SAND_COLOR;

    protected WeatherFogRangeCalculator(final Configuration.FogOptions fogOptions, final IWeatherSimulation weatherSimulation, final ISeasonalInformation seasons, final IBiomeLibrary biomeLibrary, final Configuration.WeatherOptions weatherOptions, final PrecipitationHandler precipitation) {
        super("Weather", fogOptions);
        this.weatherSimulation = weatherSimulation;
        this.seasons = seasons;
        this.biomeLibrary = biomeLibrary;
        this.weatherOptions = weatherOptions;
        this.precipitation = precipitation;
    }

    @Override
    public boolean enabled() {
        return this.fogOptions.enableWeatherFog;
    }

    @Override
    public @NotNull FogData render(@NotNull FogData data, float renderDistanceBlocks, float partialTick) {
        final float dustStrength = Mth.lerp(partialTick, this.previousDust, this.currentDust);
        // Full strength gives a fog intensity of 0.85; zero strength returns data unchanged.
        if (dustStrength > 0.0F)
            return thicken(data, renderDistanceBlocks, dustStrength * DUST_FOG_INTENSITY, DUST_MIN_START);
        return data;
    }

    @Override
    public void tick() {
        // Needs both a world and a player; orElseThrow throws if either is absent.
        final ClientLevel world = GameUtils.getWorld().orElseThrow();
        final BlockPos pos = BlockPos.containing(GameUtils.getPlayer().orElseThrow().getEyePosition());
        final Biome biome = world.getBiome(pos).value();
        // Rain level is taken at partial tick 1, the end of the current tick.
        final float dustPrecip = this.weatherSimulation.precipitationLevel(world.getRainLevel(1F));

        final float exposure = Shelter.exposure(world, pos);

        final Biome.Precipitation fallingNow = this.seasons.getPrecipitationAt(pos);
        final boolean dusty = this.precipitation.isActive() && DustStorms.enabled(this.weatherOptions) && DustStorms.isDusty(fallingNow, biome, this.biomeLibrary);

        // Weighted by exposure so shelter thins the dust fog
        final float dustTarget = dusty ? dustFogStrength(dustPrecip, exposure) : 0.0F;

        // The tint colour is only updated while a dust storm is active.
        if (dusty) {
            // Kept after the storm ends, so the fade-out still tints with the last storm's colour.
            this.dustColor = fogDustColor(this.precipitation.regionalDustColor(), DustStorms.dustColor(biome, this.biomeLibrary));
        }

        // Dust eases toward its target
        this.previousDust = this.currentDust;
        // Closes 5% of the gap each tick: from 0 toward 1 that is 0.05 after one tick and about
        // 0.64 after 20.
        this.currentDust += (dustTarget - this.currentDust) * DUST_EASE_PER_TICK;
    }

    @Override
    public void disconnect() {
        // The next world starts clear of dust; dustColor is kept.
        this.currentDust = 0.0F;
        this.previousDust = 0.0F;
    }

    /**
     * The dust fog colour: the regional dust colour, or the biome's dust colour
     * when the regional value is -1.
     */
    static int fogDustColor(final int regional, final int biomeColor) {
        // -1 marks a missing regional colour.
        return regional == -1 ? biomeColor : regional;
    }

    /**
     * Tints the fog colour toward the current dust colour, scaled by dust strength.
     */
    public void tintFogColor(final float[] rgb, final float partialTick) {
        final float dust = Mth.lerp(partialTick, this.previousDust, this.currentDust);
        // At full strength the fog colour moves 80% of the way toward the dust colour.
        if (dust > 0.0F)
            tint(rgb, this.dustColor, dust * DUST_TINT);
    }

    /**
     * Tints the sunrise/sunset colour (RGB) toward the dust colour and thins its
     * opacity (alpha) with dust strength.
     */
    public void tintSunsetColor(final float[] rgba, final float partialTick) {
        final float dust = Mth.lerp(partialTick, this.previousDust, this.currentDust);
        if (dust > 0.0F)
            sunsetTint(rgba, this.dustColor, dust);
    }

    /**
     * Recolours the sunset wash toward the storm and fades its opacity with strength,
     * clamped to the range 0 to 1.
     */
    static void sunsetTint(final float[] rgba, final int color, final float dust) {
        final float strength = Mth.clamp(dust, 0.0F, 1.0F);
        tint(rgba, color, strength * DUST_TINT);
        // At full strength the opacity is halved.
        rgba[3] *= 1.0F - strength * DUST_SUNSET_FADE;
    }

    /**
     * Lerps rgb toward color, scaled to rgb's own brightness so darkness is preserved.
     */
    static void tint(final float[] rgb, final int color, final float amount) {
        // Reads the colour as packed 0xRRGGBB; bits above the low 24 are ignored.
        final float dr = ((color >> 16) & 0xFF) / 255.0F;
        final float dg = ((color >> 8) & 0xFF) / 255.0F;
        final float db = (color & 0xFF) / 255.0F;

        final float brightness = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        final float dustBrightness = Math.max(dr, Math.max(dg, db));
        // Scales the dust colour so its brightest channel matches rgb's, e.g. rgb max 0.5 and dust
        // (1.0, 0.8, 0.4) give a target of (0.5, 0.4, 0.2). A black dust colour lerps toward
        // black.
        final float scale = dustBrightness > 0.0F ? brightness / dustBrightness : 0.0F;

        final float t = Mth.clamp(amount, 0.0F, 1.0F);
        rgb[0] = Mth.lerp(t, rgb[0], dr * scale);
        rgb[1] = Mth.lerp(t, rgb[1], dg * scale);
        rgb[2] = Mth.lerp(t, rgb[2], db * scale);
    }

    /**
     * Dust fog strength: storm precipitation weighted by exposure, so shelter thins
     * the veil.
     */
    static float dustFogStrength(final float precipitation, final float exposure) {
        // Example: precipitation 0.8 with exposure 0.5 gives 0.4.
        return Mth.clamp(precipitation, 0.0F, 1.0F) * Mth.clamp(exposure, 0.0F, 1.0F);
    }

}
