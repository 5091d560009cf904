package org.belnedex.dsurround.processing;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.SkyStyle;
import org.belnedex.dsurround.effects.halo.HaloConditions;
import org.belnedex.dsurround.effects.halo.HaloRenderer;
import org.belnedex.dsurround.effects.rainbow.RainbowConditions;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.ISkyRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;

/**
 * Runs the halo system: when the conditions are right it decides on a halo and smoothly fades it in and
 * out, and draws it into the sky each frame. The fade is held as the previous and the current strength so
 * the render can blend between the last two ticks.
 */
public class HaloHandler extends AbstractClientHandler {

    /** Strength change per tick; a full fade takes 200 ticks. */
    private static final float FADE_PER_TICK = 0.005F;

    private final IWeatherSimulation weatherSimulation;
    private final ISeasonalInformation seasons;
    private final FogHandler fogHandler;
    private final ILevelOracle levelOracle;
    private final CloudHandler cloudHandler;

    private float strength;
    private float prevStrength;
    private float sunDogs;
    private float prevSunDogs;

    /** Why the halo is on or off, shown in diagnostics. */
    private String status = "none";

    public HaloHandler(final IWeatherSimulation weatherSimulation,
                       final ISeasonalInformation seasons,
                       final FogHandler fogHandler,
                       final ILevelOracle levelOracle,
                       final CloudHandler cloudHandler,
                       final Configuration config,
                       final IModLog logger) {
        super("Halo Handler", config, logger);

        this.weatherSimulation = weatherSimulation;
        this.seasons = seasons;
        this.fogHandler = fogHandler;
        this.levelOracle = levelOracle;
        this.cloudHandler = cloudHandler;

        ISkyRender.EVENT.register(this::renderSky);
    }

    @Override
    public void process(final Player player) {
        // The current values are copied first so the render can blend between the last tick and
        // this one. Copying them after the update would leave nothing to blend.
        this.prevStrength = this.strength;
        this.prevSunDogs = this.sunDogs;

        final Level world = player.level();
        final Configuration.WeatherOptions options = this.config.weatherOptions;

        // Both targets start at 0, so every branch that only sets a status fades the halo and sun
        // dogs out.
        float target = 0.0F;
        float dogsTarget = 0.0F;
        final String gate = SkyEffects.blocked(options.sky.enableHalos, HaloRenderer.isAvailable(), world);
        // The checks run in order, and the first that fails names the status; a reason from
        // SkyEffects wins over the biome and weather checks.
        if (gate != null) {
            this.status = gate;
        } else if (this.seasons.getPrecipitationAt(player.blockPosition()) != Biome.Precipitation.SNOW) {
            // Halos are a cold-sky, snow thing
            this.status = "not a cold biome";
        } else if (this.weatherSimulation.intensity() > 0.0F) {
            // Wait for the weather to clear before showing one
            this.status = "snowing";
        } else if (!HaloConditions.slotHasHalo(world.getDefaultClockTime(),
                options.sky.haloChance / 100.0F)) {
            this.status = "none this time";
        } else {
            // Scale by the sun's height and by how clear the sky is, so overcast weather fades it out
            final float angle = this.levelOracle.currentCelestialAngle();
            final float elevation = org.belnedex.dsurround.effects.rainbow.RainbowConditions
                    .sunElevation(angle);
            // Cloud cover only counts when the cloud handler replaces the clouds; otherwise the
            // sky is taken as fully clear.
            final float clarity = this.cloudHandler.replacesClouds()
                    ? HaloConditions.clearSky(this.cloudHandler.cover().coverage())
                    : 1.0F;
            target = HaloConditions.sunFactor(elevation) * clarity;
            // Sun dogs take the same gates, with their own falloff by sun height
            dogsTarget = HaloConditions.sunDogFactor(elevation);
            // "too cloudy" is reported before "sun down" when both apply.
            if (clarity <= 0.0F)
                this.status = "too cloudy";
            else
                this.status = target > 0.0F ? "showing" : "sun down";
        }

        // Mth.approach moves at most FADE_PER_TICK toward the target without overshooting, so
        // going from 0.3 to a target of 0 takes 60 ticks.
        this.strength = Mth.approach(this.strength, target, FADE_PER_TICK);
        this.sunDogs = Mth.approach(this.sunDogs, dogsTarget, FADE_PER_TICK);
    }

    @Override
    public void onDisconnect() {
        // Both the previous and the current values are zeroed, so the first frame after
        // reconnecting has nothing stale to blend from.
        this.strength = 0.0F;
        this.prevStrength = 0.0F;
        this.sunDogs = 0.0F;
        this.prevSunDogs = 0.0F;
        this.status = "none";
    }

    private void renderSky(final Matrix4f viewMatrix,
                           final float partialTicks,
                           final float starBrightness,
                           final float rainBrightness,
                           final Vector3fc skyColor) {
        // The previous strength is checked too, so the last frame of a fade-out is still drawn.
        if (this.strength <= 0.0F && this.prevStrength <= 0.0F)
            return;

        // No client world, nothing to draw
        final ClientLevel world = GameUtils.getWorld().orElse(null);
        if (world == null)
            return;

        // The tick blend is scaled by SkyEffects' visibility for this world and fog, and a result
        // of 0 draws nothing.
        final float strength = Mth.lerp(partialTicks, this.prevStrength, this.strength)
                * SkyEffects.visibility(world, this.fogHandler);
        if (strength <= 0.0F)
            return;

        final float sunDogs = Mth.lerp(partialTicks, this.prevSunDogs, this.sunDogs);
        final boolean blocky = this.config.weatherOptions.sky.skyStyle == SkyStyle.BLOCKY;
        HaloRenderer.render(this.levelOracle.currentCelestialAngle(), strength, sunDogs, viewMatrix, blocky);
    }

    /** Why the halo is on or off (ignoring fade), for the diagnostics subsystem. */
    public String status() {
        return this.status;
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        String line = "Halo: " + this.status;
        // Diagnostics show the tick values, not the frame-blended ones.
        if (this.strength > 0.0F)
            line += ", strength %.2f, sun dogs %.2f".formatted(this.strength, this.sunDogs);
        event.add(CollectDiagnosticsEvent.Section.Systems, line);
    }
}
