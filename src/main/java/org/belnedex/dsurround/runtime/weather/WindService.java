package org.belnedex.dsurround.runtime.weather;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.IClientDisconnect;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.eventing.ICollectDiagnostics;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.runtime.oracle.IDimensionOracle;

/**
 * Drives the ambient {@link Wind} each client tick.
 *
 * <p>The wind follows the simulated rain level, thunder and dust-storm conditions at the listener,
 * and the result is published to {@link SceneWind}. Dimensions without simulated wind stay still.</p>
 */
public final class WindService {

    private static final IRandomizer RANDOM = Randomizer.current();

    private final IWeatherSimulation weatherSimulation;
    private final ISeasonalInformation seasons;
    private final IBiomeLibrary biomeLibrary;
    private final Configuration.WeatherOptions options;
    private final IDimensionOracle dimensionInformation;
    private final Wind wind = new Wind();

    public WindService(final IWeatherSimulation weatherSimulation,
            final ISeasonalInformation seasons,
            final IBiomeLibrary biomeLibrary,
            final Configuration.WeatherOptions options,
            final IDimensionOracle dimensionInformation) {
        this.dimensionInformation = dimensionInformation;
        this.weatherSimulation = weatherSimulation;
        this.seasons = seasons;
        this.biomeLibrary = biomeLibrary;
        this.options = options;
        IClientTickEnd.EVENT.register(this::tick);
        // Leaving a world clears the published scene wind and any debug-set wind.
        IClientDisconnect.EVENT.register(client -> {
            SceneWind.clear();
            this.wind.clearSet();
        });
        ICollectDiagnostics.EVENT.register(this::gatherDiagnostics);
    }

    /**
     * The current wind.
     */
    public Wind wind() {
        return this.wind;
    }

    /**
     * Whether no wind blows here: in a game, in a dimension that doesn't simulate wind.
     */
    public boolean isStill() {
        return GameUtils.isInGame() && !this.dimensionInformation.simulateWind();
    }

    /**
     * The steady wind speed, or zero where no wind blows. Gusts are added in {@link #speedAtPlayer}.
     */
    public float steadySpeed() {
        return this.isStill() ? 0F : this.wind.speed();
    }

    /**
     * The wind speed at the listener: {@link #steadySpeed} scaled by the current gust factor.
     */
    public float speedAtPlayer() {
        // Gusts scale the steady speed, and still dimensions report zero whatever the wind object
        // holds.
        return this.isStill() ? 0F : this.wind.speed() * this.wind.gustFactor(0F, 0F);
    }

    /**
     * The wind loop's gain from {@link #speedAtPlayer} and the player's shelter exposure. Silent
     * outside a game or where no wind blows.
     */
    public float loopScale() {
        // isStill is false outside a game, so the in-game check is needed here before the player
        // is fetched with orElseThrow.
        if (!GameUtils.isInGame() || this.isStill())
            return 0F;
        final Player player = GameUtils.getPlayer().orElseThrow();
        final float exposure =
            Shelter.exposure(player.level(), BlockPos.containing(player.getEyePosition()));
        return WindSounds.loopScale(this.speedAtPlayer(), exposure);
    }

    private void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        final boolean still = this.isStill();
        event.add(CollectDiagnosticsEvent.Section.Systems, still ? "Wind: none in this dimension"
            : diagnosticText(this.wind));
    }

    /** Wording for a wind reading: speed, compass point and bearing, and whether it is gusting or set. */
    static String diagnosticText(final Wind wind) {
        return String.format(Locale.ROOT, "Wind: %.2f toward %s (%.0f)%s%s",
            wind.speed(), Wind.compassPoint(wind.bearing()), wind.bearing(),
            wind.isGusting() ? " gusting" : "", wind.isSet() ? " (set)" : "");
    }

    private void tick(final Minecraft client) {
        // Nothing advances while paused, so the wind holds its last state.
        if (!GameUtils.isInGame() || GameUtils.isPaused())
            return;
        // No simulated wind in this dimension: clear the published wind.
        if (!this.dimensionInformation.simulateWind()) {
            // The wind is cleared on every tick in a still dimension, so wind from the previous
            // dimension does not linger in the scene.
            SceneWind.clear();
            return;
        }
        final ClientLevel world = GameUtils.getWorld().orElseThrow();
        // At the camera, or the player before the camera is initialized.
        final Camera camera = client.gameRenderer.mainCamera();
        // The camera position is used once the camera is initialized; before that, the player's
        // position stands in.
        final Vec3 listener = camera.isInitialized() ? camera.position()
            : GameUtils.getPlayer().orElseThrow().position();
        // The vanilla level shaped through the simulation, so a storm drives the wind.
        final float rainLevel =
            this.weatherSimulation.rainLevel(world.getRainLevel(1F));
        final BlockPos listenerBlock = BlockPos.containing(listener);
        // The conditions short-circuit, so the precipitation and biome lookups run only when it is
        // raining and dust storms apply.
        final boolean dusty = rainLevel > 0F
            && this.dimensionInformation.particleWeather()
            && DustStorms.enabled(this.options)
            && DustStorms.isDusty(this.seasons.getPrecipitationAt(listenerBlock),
            world.getBiome(listenerBlock).value(), this.biomeLibrary);
        // Reach is set on every tick, so a change to the precipitation range takes effect on the
        // next tick.
        wind.setReach(this.options.precipitation.precipitationRange);
        // The day is derived the same way as in the weather simulation: default clock time divided
        // by 24,000.
        wind.tick(rainLevel, world.isThundering(), dusty,
            world.getDefaultClockTime() / 24_000L, RANDOM);
        // Publish the wind around the listener.
        SceneWind.update(this.wind, listener.x, listener.z);
    }
}
