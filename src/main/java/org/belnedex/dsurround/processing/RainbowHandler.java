package org.belnedex.dsurround.processing;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.SkyStyle;
import org.belnedex.dsurround.effects.rainbow.RainbowConditions;
import org.belnedex.dsurround.effects.rainbow.RainbowFrame;
import org.belnedex.dsurround.effects.rainbow.RainbowRenderer;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.ISkyRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.RainbowState;

/**
 * Decides each tick whether a rainbow or moonbow should show, fades it in and out, and draws it
 * as part of the sky.
 */
public class RainbowHandler extends AbstractClientHandler {

    /**
     * How far the strength and the secondary bow move toward their targets each tick.
     */
    private static final float FADE_PER_TICK = 0.005F;

    /** Mask applied to game time before it is turned into the renderer's float time. */
    private static final long TIME_WRAP = (1 << 20) - 1;

    private final IWeatherSimulation weatherSimulation;
    private final ISeasonalInformation seasons;
    private final FogHandler fogHandler;
    private final ILevelOracle levelOracle;
    private final RainbowState state;
    private final RainbowConditions conditions = new RainbowConditions();

    private float strength;
    private float skyLight = 1.0F;
    private float prevStrength;
    private float secondary;
    private float prevSecondary;
    private boolean moonbow;

    /**
     * Forced by command: the strength to show, or null to leave the decision to the sky. While held
     * the arc is shown at the requested strength regardless of rain, biome and rainbow chance.
     */
    @Nullable
    private Float held;

    /** Whether the held rainbow also shows the secondary bow. */
    private boolean heldSecondary;

    /** Short reason describing the current rainbow state. */
    private String status = "none";

    public RainbowHandler(IWeatherSimulation weatherSimulation,
                          ISeasonalInformation seasons,
                          FogHandler fogHandler,
                          ILevelOracle levelOracle,
                          RainbowState state,
                          Configuration config,
                          IModLog logger) {
        super("Rainbow Handler", config, logger);

        this.weatherSimulation = weatherSimulation;
        this.seasons = seasons;
        this.fogHandler = fogHandler;
        this.levelOracle = levelOracle;
        this.state = state;

        ISkyRender.EVENT.register(this::renderSky);
    }

    @Override
    public void process(final Player player) {

        // The previous values let renderSky blend between the last tick and this one by
        // partialTick.
        this.prevStrength = this.strength;
        this.prevSecondary = this.secondary;

        final Level level = player.level();
        final Configuration.WeatherOptions weatherOptions = this.config.weatherOptions;
        // Conditions update every tick, even when blocked or held, so the clearing state and the
        // rainbow roll keep following the weather.
        this.conditions.update(
                level.getGameTime(),
                this.weatherSimulation.intensity(),
                weatherOptions.sky.rainbowChance / 100.0f);

        // Both targets stay 0 unless a bow is chosen, so a blocked or refused sky fades the arc
        // out rather than cutting it.
        float target = 0.0F;
        float secondaryTarget = 0.0F;
        final Float held = this.held;

        // Blocking is checked before the hold, so a held rainbow still fades out when disabled,
        // under a shader pack or without a sky.
        final String blocked = SkyEffects.blocked(weatherOptions.sky.enableRainbows, RainbowRenderer.isAvailable(), level);
        if (blocked != null) {
            this.status = blocked;
        } else if (held != null) {
            // Forced: only whether the sun is down still matters, to pick a moonbow
            this.status = "held";
            RainbowRenderer.prepare();
            // In a hold, the bow is a moonbow whenever the sun is below the horizon.
            this.moonbow = RainbowConditions.sunElevation(this.levelOracle.currentCelestialAngle()) < 0;
            // Setting prev to the same value means a hold shows at once, with no fade and no blend
            // from the old strength. The early return skips the approach below.
            this.strength = this.prevStrength = held;
            this.secondary = this.prevSecondary = this.heldSecondary ? 1.0F : 0.0F;
            this.state.setShowing(this.strength > 0);
            return;
        } else {
            RainbowRenderer.prepare();

            // One sun elevation drives both bows: the moon sits opposite the sun
            final float elevation = RainbowConditions.sunElevation(this.levelOracle.currentCelestialAngle());
            final float sunFactor = RainbowConditions.sunFactor(elevation, this.conditions.secondary());
            // Negating the elevation gives the moon's height, since it sits opposite the sun.
            final float moonFactor = RainbowConditions.sunFactor(-elevation, this.conditions.secondary())
                    * RainbowConditions.moonFactor(this.levelOracle.currentMoonSize());

            // Rainbows only follow rain, so the player's position has to currently get rain
            final boolean rainBiome = this.seasons.getPrecipitationAt(player.blockPosition()) == Biome.Precipitation.RAIN;
            // The current bow and strength are passed in so decide can hold back a switch until
            // the arc has faded.
            final Decision decision = decide(rainBiome, this.conditions.isClearing(), this.conditions.hasRainbow(),
                    elevation, sunFactor, moonFactor, this.moonbow, this.strength);
            this.status = decision.status();
            this.moonbow = decision.moonbow();
            if (decision.light() > 0) {
                // For example, a conditions strength of 0.8 with light 0.5 gives a target of 0.4.
                target = this.conditions.strength(level.getGameTime()) * decision.light();
                secondaryTarget = this.conditions.secondary() ? 1.0F : 0.0F;
            }
        }

        // Moves at most 0.005 per tick, so a full fade from 0 to 1 takes 200 ticks, or 10 seconds
        // at 20 ticks a second.
        this.strength = Mth.approach(this.strength, target, FADE_PER_TICK);
        this.secondary = Mth.approach(this.secondary, secondaryTarget, FADE_PER_TICK);
        // Stays true through a fade-out, until strength reaches exactly 0.
        this.state.setShowing(this.strength > 0);
    }

    /**
     * One step of the sim: which bow (if either) shows this tick, and why not.
     */
    record Decision(String status, boolean moonbow, float light) {}

    /**
     * Picks the bow to show and the light it gets. A switch between rainbow and moonbow waits
     * until the current bow has faded out.
     */
    static Decision decide(boolean rainBiome, boolean clearing, boolean hasRainbow, float elevation, float sunFactor, float moonFactor, boolean moonbow, float strength) {
        // The first failed check names the status. Failures keep the current bow, so the switch
        // rule below still sees a fading bow as the old kind.
        if (!rainBiome) {
            return new Decision(Status.NOT_A_RAIN_BIOME, moonbow, 0.0f);
        }
        if (!clearing) {
            return new Decision(Status.RAIN_NOT_CLEARING, moonbow, 0.0f);
        }
        if (!hasRainbow) {
            return new Decision(Status.NONE_THIS_TIME, moonbow, 0.0f);
        }
        // A positive elevation with no light means the sun is up but too high for a rainbow.
        if (sunFactor <= 0.0f && moonFactor <= 0.0f) {
            return new Decision(elevation > 0 ? Status.SUN_TOO_HIGH : Status.SUN_DOWN_MOON_OFF, moonbow, 0.0f);
        }

        // Let the previous bow fade out before switching to the other one
        final boolean wantMoonbow = sunFactor <= 0.0f;
        // While the old bow still has strength it gets light 0 and fades. Once it reaches 0, a
        // later tick picks the new bow.
        if (wantMoonbow != moonbow && strength > 0) {
            return new Decision(Status.CHANGING + (wantMoonbow ? Status.TO_MOONBOW : Status.TO_RAINBOW), moonbow, 0.0f);
        }
        return new Decision(wantMoonbow ? Status.SHOWING_MOONBOW : Status.SHOWING, wantMoonbow, wantMoonbow ? moonFactor : sunFactor);
    }

    @Override
    public void onDisconnect() {
        // Clears everything, including a hold, so the next world starts dark and under sky
        // control.
        this.conditions.reset();
        this.held = null;
        this.heldSecondary = false;
        this.prevStrength = this.strength = 0.0F;
        this.prevSecondary = this.secondary = 0.0F;
        this.moonbow = false;
        this.state.setShowing(false);
        this.status = Status.NONE;
    }

    /**
     * Draws the arc as part of the sky, faded by the sky visibility.
     */
    private void renderSky(final Matrix4f viewMatrix, final float partialTick, final float starBrightness, final float rainBrightness, final Vector3fc backgroundColor) {
        // Nothing to draw once the arc has been at 0 for both this tick and the last.
        if (this.strength <= 0 && this.prevStrength <= 0) {
            return;
        }
        final ClientLevel level = (ClientLevel) GameUtils.getWorld().orElse(null);
        if (level == null) {
            return;
        }
        // For example, strengths 0.4 to 0.5 at partialTick 0.5 give 0.45, times the sky
        // visibility.
        final float alpha = Mth.lerp(partialTick, this.prevStrength, this.strength) * SkyEffects.visibility(level, this.fogHandler);
        if (alpha <= 0) {
            return;
        }
        final float secondary = Mth.lerp(partialTick, this.prevSecondary, this.secondary);
        final float celestialAngle = this.levelOracle.currentCelestialAngle();

        // Game time in seconds, wrapped (see TIME_WRAP) so it keeps precision as a float
        final long seedTime = level.getGameTime() & TIME_WRAP;
        // The renderer time restarts at 0 every 1,048,576 ticks. Below 2^24 every whole tick count
        // is exact as a float.
        final float time = (seedTime + partialTick) / 20.0f;
        final boolean blocky = this.config.weatherOptions.sky.skyStyle == SkyStyle.BLOCKY;

        // Kept in a field so the diagnostics can show the last frame's value.
        this.skyLight = RainbowFrame.skyLight(backgroundColor, this.moonbow);
        RainbowRenderer.render(celestialAngle, alpha, secondary, this.skyLight, viewMatrix, time,
                this.conditions.seed(), blocky, this.moonbow);
    }

    // Commands

    /**
     * Shows the rainbow at the requested strength, clamped to 0..1, until cleared.
     * Rain, biome and rainbow chance are ignored meanwhile.
     */
    public void hold(final float strength, final boolean secondary) {
        // For example, a request of 1.5 is held at 1.0, and a negative one at 0, which shows
        // nothing.
        this.held = Math.clamp(strength, 0.0f, 1.0f);
        this.heldSecondary = secondary;
    }

    /**
     * Returns control to the sky. The arc fades out from its current level if the sky
     * has nothing to show.
     *
     * @return true if there was a hold to clear
     */
    public boolean clearHeld() {
        final boolean wasHeld = this.held != null;
        // Strength keeps its held value, so the next tick's approach fades from there toward
        // whatever the sky asks for.
        this.held = null;
        this.heldSecondary = false;
        return wasHeld;
    }

    /**
     * The strength being forced, or empty when the rainbow is on its own.
     */
    public Optional<Float> held() {
        return Optional.ofNullable(this.held);
    }

    /** Whether the held rainbow shows the secondary bow. */
    public boolean heldSecondary() {
        return this.heldSecondary;
    }

    /**
     * The reason the rainbow is in the state it's in.
     */
    public String status() {
        return this.status;
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        final StringBuilder sb = new StringBuilder().append("Rainbow: ").append(this.status);
        // Strength, secondary bow and sky light are only shown while an arc is up or the rain is
        // clearing.
        if (this.strength > 0 || this.conditions.isClearing()) {

            sb
                    .append(", strength %.2f, secondary %.2f, sky light %.2f, storm peak %.2f%s"
                            .formatted(this.strength, this.secondary, this.skyLight, this.conditions.stormPeak(), this.moonbow ? ", moonbow" : ""));
        }
        event.add(
                CollectDiagnosticsEvent.Section.Systems,
                sb.toString()
        );
    }

    private static final class Status {

        static final String NONE = "none";
        static final String NONE_THIS_TIME = "none this time";
        static final String NOT_A_RAIN_BIOME = "not a rain biome";
        static final String RAIN_NOT_CLEARING = "rain not clearing";
        static final String SUN_TOO_HIGH = "sun too high";
        static final String SUN_DOWN_MOON_OFF = "sun down, moon not full or not low";
        static final String SHOWING = "showing";
        static final String SHOWING_MOONBOW = "showing a moonbow";
        static final String CHANGING = "changing to a ";
        static final String TO_RAINBOW = "rainbow";
        static final String TO_MOONBOW = "moonbow";

        private Status() {
        }
    }
}
