/*
 * Backs the weather commands for storm strength, wind, ground fog, clouds, lightning, window frost
 * and rainbows. Each public method resolves its service from the container and delegates to a
 * package-private overload that takes the service as a parameter, reads or changes its override,
 * and picks a translation key. Percent arguments are divided by 100 before storing, and stored
 * fractions are rounded back to whole percents for display. Most clear methods read whether an
 * override was set before clearing, so the message can say which case applied.
 */
package org.belnedex.dsurround.commands.handlers;

import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.belnedex.dsurround.effects.lightning.Strike;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.processing.CloudHandler;
import org.belnedex.dsurround.processing.GroundFogHandler;
import org.belnedex.dsurround.processing.LightningHandler;
import org.belnedex.dsurround.processing.RainbowHandler;
import org.belnedex.dsurround.processing.WindowFrostHandler;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.Wind;
import org.belnedex.dsurround.runtime.weather.WindService;

/**
 * Backend for the {@code dsweather} commands. Arguments and feedback use
 * whole percentages; the handlers store the matching fractions.
 */
public class WeatherCommandHandler {

    /**
     * Every message key is appended to this prefix, which already ends with a dot.
     */
    private static final String KEY = "dsurround.command.dsweather.";

    // ----- storm simulation -------------------------------------------------

    public static Component status() {
        return status(simulation());
    }

    public static Component strength(final int percent) {
        return strength(simulation(), percent);
    }

    public static Component clear() {
        return clear(simulation());
    }

    // ----- wind ---------------------------------------------------------------

    public static Component windStatus() {
        return windStatus(wind());
    }

    public static Component windSpeed(final int percent) {
        return windSpeed(wind(), percent);
    }

    public static Component windDirection(final float bearing) {
        return windDirection(wind(), bearing);
    }

    public static Component windClear() {
        return windClear(wind());
    }

    // ----- ground fog -----------------------------------------------------------

    public static Component groundFog(final int percent) {
        return groundFog(ContainerManager.resolve(GroundFogHandler.class), percent);
    }

    public static Component groundFogStatus() {
        return groundFogStatus(ContainerManager.resolve(GroundFogHandler.class));
    }

    public static Component groundFogClear() {
        return groundFogClear(ContainerManager.resolve(GroundFogHandler.class));
    }

    /**
     * A forced thickness is shown as a percent, e.g. 0.35 as 35; without an override the plain
     * status key takes no arguments.
     */
    static Component groundFogStatus(final GroundFogHandler fog) {
        return fog.forced()
                .map(thickness -> Component.translatable(KEY + "groundfog.status.set", percent(thickness)))
                .orElseGet(() -> Component.translatable(KEY + "groundfog.status"));
    }

    static Component groundFog(final GroundFogHandler fog, final int percent) {
        // 40 is stored as 0.4F; no clamping happens here, so the range is whatever the caller
        // passes.
        fog.setForced(percent / 100.0F);
        return Component.translatable(KEY + "groundfog.success", percent);
    }

    static Component groundFogClear(final GroundFogHandler fog) {
        // Read before clearForced so the message reflects the state from before the call.
        final var wasSet = fog.forced().isPresent();
        fog.clearForced();
        return Component.translatable(KEY + (wasSet ? "groundfog.clear.success" : "groundfog.clear.notset"));
    }

    // ----- clouds -----------------------------------------------------------

    public static Component clouds(final int coverPercent, final float thickness) {
        return clouds(ContainerManager.resolve(CloudHandler.class), coverPercent, thickness);
    }

    public static Component cloudsStatus() {
        return cloudsStatus(ContainerManager.resolve(CloudHandler.class));
    }

    public static Component cloudsClear() {
        return cloudsClear(ContainerManager.resolve(CloudHandler.class));
    }

    static Component cloudsStatus(final CloudHandler clouds) {
        // An inactive handler returns only the off message, without reading the cover or the
        // override.
        if (!clouds.isActive()) {
            return Component.translatable(KEY + "clouds.off");
        }
        final var cover = clouds.cover();
        // The set key only marks that an override exists; the numbers always come from cover(),
        // with coverage shown as a percent and the thicknesses and base drop rounded to whole
        // numbers.
        final var key = clouds.forced().isPresent() ? "clouds.status.set" : "clouds.status";
        return Component.translatable(KEY + key, percent(cover.coverage()),
                Math.round(cover.minThickness()), Math.round(cover.maxThickness()), Math.round(cover.baseDrop()));
    }

    static Component clouds(final CloudHandler clouds, final int coverPercent, final float thickness) {
        // The override is stored even when the handler is inactive, and a NaN thickness is passed
        // through unchanged.
        clouds.setForced(coverPercent / 100.0F, thickness);
        // An inactive handler gets the ".off" variant of the message.
        final var offSuffix = clouds.isActive() ? "" : ".off";
        // NaN selects the message without a thickness, e.g. cover 60 with thickness 12.6 gives
        // clouds.success.thickness with 60 and 13, plus .off when inactive.
        return Float.isNaN(thickness)
                ? Component.translatable(KEY + "clouds.success" + offSuffix, coverPercent)
                : Component.translatable(KEY + "clouds.success.thickness" + offSuffix, coverPercent, Math.round(thickness));
    }

    static Component cloudsClear(final CloudHandler clouds) {
        final var wasSet = clouds.forced().isPresent();
        clouds.clearForced();
        return Component.translatable(KEY + (wasSet ? "clouds.clear.success" : "clouds.clear.notset"));
    }

    // ----- lightning ---------------------------------------------------------------

    public static Component lightning(final Strike.Kind kind) {
        return lightning(ContainerManager.resolve(LightningHandler.class), kind);
    }

    static Component lightning(final LightningHandler lightning, final Strike.Kind kind) {
        // The boolean from strikeNow alone picks the key: true gives success, false the off
        // message.
        return Component.translatable(KEY + (lightning.strikeNow(kind) ? "lightning.success" : "lightning.off"));
    }

    // ----- window frost ---------------------------------------------------------------

    public static Component frost(final int percent) {
        return frost(ContainerManager.resolve(WindowFrostHandler.class), percent);
    }

    public static Component frostStatus() {
        return frostStatus(ContainerManager.resolve(WindowFrostHandler.class));
    }

    public static Component frostClear() {
        return frostClear(ContainerManager.resolve(WindowFrostHandler.class));
    }

    static Component frostStatus(final WindowFrostHandler frost) {
        // Same shape as the ground fog status: a forced density of 0.2 shows as 20.
        return frost.forced()
                .map(density -> Component.translatable(KEY + "frost.status.set", percent(density)))
                .orElseGet(() -> Component.translatable(KEY + "frost.status"));
    }

    static Component frost(final WindowFrostHandler frost, final int percent) {
        // 25 is stored as 0.25F, with no range check here.
        frost.setForced(percent / 100.0F);
        return Component.translatable(KEY + "frost.success", percent);
    }

    static Component frostClear(final WindowFrostHandler frost) {
        final var wasSet = frost.forced().isPresent();
        frost.clearForced();
        return Component.translatable(KEY + (wasSet ? "frost.clear.success" : "frost.clear.notset"));
    }

    // ----- rainbow -----------------------------------------------------------------

    public static Component rainbow(final int percent, final boolean secondary) {
        return rainbow(ContainerManager.resolve(RainbowHandler.class), percent, secondary);
    }

    public static Component rainbowStatus() {
        return rainbowStatus(ContainerManager.resolve(RainbowHandler.class));
    }

    public static Component rainbowClear() {
        return rainbowClear(ContainerManager.resolve(RainbowHandler.class));
    }

    static Component rainbowStatus(final RainbowHandler rainbow) {
        // Without a held intensity, the handler's own status text is shown; with one,
        // heldSecondary picks the key that includes the secondary bow or the primary-only key.
        return rainbow.held()
                .map(intensity -> Component.translatable(
                        KEY + (rainbow.heldSecondary() ? "rainbow.status.set" : "rainbow.status.set.primary"),
                        percent(intensity)))
                .orElseGet(() -> Component.translatable(KEY + "rainbow.status", rainbow.status()));
    }

    static Component rainbow(final RainbowHandler rainbow, final int percent, final boolean secondary) {
        // The secondary flag is stored with the intensity and also chooses the matching success
        // key.
        rainbow.hold(percent / 100.0F, secondary);
        return Component.translatable(KEY + (secondary ? "rainbow.success" : "rainbow.success.primary"), percent);
    }

    static Component rainbowClear(final RainbowHandler rainbow) {
        // clearHeld itself returns whether an override existed, so unlike the other clear methods
        // there is no check beforehand.
        return Component.translatable(KEY + (rainbow.clearHeld() ? "rainbow.clear.success" : "rainbow.clear.notset"));
    }

    private static IWeatherSimulation simulation() {
        return ContainerManager.resolve(IWeatherSimulation.class);
    }

    private static Wind wind() {
        // Resolves the wind service on every call and returns its current Wind, which the wind
        // methods below read and modify.
        return ContainerManager.resolve(WindService.class).wind();
    }

    static Component windStatus(final Wind wind) {
        // Math.round on a float gives an int, and % 360 folds a full turn back to zero, e.g. 359.6
        // rounds to 360 and shows as 0.
        final var degrees = Math.round(wind.bearing()) % 360;
        final var key = wind.isSet() ? "wind.status.set" : "wind.status";
        // Speed is reported through Wind.percentOfFullStorm, and the bearing both as a compass
        // point and as whole degrees.
        return Component.translatable(KEY + key, Wind.percentOfFullStorm(wind.speed()),
                Wind.compassPoint(wind.bearing()), degrees);
    }

    static Component windSpeed(final Wind wind, final int percent) {
        // Unlike the other percent commands, this value goes through Wind.speedOfPercent instead
        // of being divided by 100; the feedback repeats the argument as given.
        wind.setSpeed(Wind.speedOfPercent(percent));
        return Component.translatable(KEY + "wind.speed.success", percent);
    }

    static Component windDirection(final Wind wind, final float bearing) {
        // The raw bearing is stored; only the message rounds it and folds it modulo 360.
        wind.setBearing(bearing);
        return Component.translatable(KEY + "wind.direction.success",
                Wind.compassPoint(bearing), Math.round(bearing) % 360);
    }

    static Component windClear(final Wind wind) {
        final var wasSet = wind.isSet();
        wind.clearSet();
        return Component.translatable(KEY + (wasSet ? "wind.clear.success" : "wind.clear.notset"));
    }

    static Component status(final IWeatherSimulation weather) {
        final var override = weather.strengthSet();
        if (weather.vanillaLevel() <= 0.0F) {
            // Not raining: report only whether a strength override is set.
            return override
                    .map(value -> Component.translatable(KEY + "status.none.set", percent(value)))
                    .orElseGet(() -> Component.translatable(KEY + "status.none"));
        }
        final var band = weather.band().name().toLowerCase(Locale.ROOT);
        // The vanilla rain level appears in every raining message, e.g. 0.75 shows as 75.
        final var vanilla = percent(weather.vanillaLevel());
        // Checks run in order: not raining, override set, simulation disabled, then the full
        // report. A set strength is therefore reported even when simulation is disabled.
        if (override.isPresent()) {
            return Component.translatable(KEY + "status.set",
                    band, percent(weather.intensity()), percent(override.get()), vanilla);
        }
        if (!weather.isSimulating()) {
            return Component.translatable(KEY + "status.disabled", vanilla);
        }
        return Component.translatable(KEY + "status",
                band, percent(weather.intensity()), percent(weather.maxIntensity()), vanilla);
    }

    static Component strength(final IWeatherSimulation weather, final int percent) {
        // The strength is stored even when it is not raining; in that case the message says so
        // instead of reporting success.
        weather.setStrength(percent / 100.0F);
        final var raining = weather.vanillaLevel() > 0.0F;
        return Component.translatable(KEY + (raining ? "strength.success" : "strength.notraining"), percent);
    }

    static Component clear(final IWeatherSimulation weather) {
        // Captured before clearStrength so the message can tell whether there was anything to
        // clear.
        final var wasSet = weather.strengthSet().isPresent();
        weather.clearStrength();
        return Component.translatable(KEY + (wasSet ? "clear.success" : "clear.notset"));
    }

    private static int percent(final float value) {
        // Math.round rounds halves up, e.g. 0.125 gives 12.5 and then 13, while 0.004 gives 0.
        return Math.round(value * 100.0F);
    }
}
