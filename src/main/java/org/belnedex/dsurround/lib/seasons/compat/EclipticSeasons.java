/*
 * Answers season, temperature, precipitation and snow questions by calling the Ecliptic Seasons
 * API for the level supplied through the level oracle. The current sub-season is held in a cache
 * that is cleared at the start of every client tick, and most season queries derive from it. Three
 * flags each record that a particular mod call threw a LinkageError. Once a flag is set, that call
 * is skipped for good and a default value is used instead. Temperature is capped whenever the
 * precipitation at a position is snow.
 */
package org.belnedex.dsurround.lib.seasons.compat;

import com.teamtea.eclipticseasons.api.EclipticSeasonsApi;
import com.teamtea.eclipticseasons.api.constant.solar.Season;
import com.teamtea.eclipticseasons.api.constant.solar.SolarTerm;
import com.teamtea.eclipticseasons.api.data.weather.special_effect.WeatherEffect;
import com.teamtea.eclipticseasons.api.util.EclipticUtil;
import com.teamtea.eclipticseasons.api.util.WeatherUtil;
import com.teamtea.eclipticseasons.config.ClientConfig;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.belnedex.dsurround.eventing.IClientTickStart;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.function.CachingSupplier;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;

/**
 * Provides season information using the Ecliptic Seasons API. Calls into parts of the mod that may be missing in the
 * installed version are caught, logged once and fall back to defaults.
 */
public class EclipticSeasons extends AbstractSeasonProvider {

	/**
	 * Upper bound applied by temperatureAt whenever the precipitation at the position is snow.
	 */
	static final float SNOWING_TEMPERATURE = 0.10000001F;

	/**
	 * Cleared by the tick listener registered in the constructor, so a lookup can only be reused
	 * within one client tick.
	 */
	private final CachingSupplier<Season.Sub> subSeasonCache = CachingSupplier.from(() -> api().getSubSeason(level()));

	/**
	 * Each flag is set on the first LinkageError and never reset. Only this one is volatile, so
	 * its write is seen by other threads.
	 */
	private volatile boolean temperatureHookBroken;
	private boolean rainCapHookBroken;
	private boolean rainSwitchHookBroken;

	public EclipticSeasons(final ILevelOracle levelOracle) {
		super("Ecliptic Seasons", levelOracle);
		IClientTickStart.EVENT.register(client -> subSeasonCache.clear());
	}

	private static EclipticSeasonsApi api() {
		return EclipticSeasonsApi.getInstance();
	}

	@Override
	public boolean hasSeasons() {
		return api().isSeasonEnabled(level());
	}

	private Season.Sub subSeason() {
		return this.subSeasonCache.get();
	}

	@Override
	public Optional<Component> getCurrentSeason() {
		final Season.Sub subSeason = subSeason();
		// An invalid sub-season gives an empty Optional rather than a name.
		return subSeason.isValid() ? Optional.of(Component.literal(subSeason.toString())) : Optional.empty();
	}

	@Override
	public Optional<Component> getCurrentSeasonTranslated() {
		final Season.Sub subSeason = subSeason();
		if (!subSeason.isValid())
			return Optional.empty();
		// Shown as the sub-season followed by the solar term.
		final SolarTerm solarTerm = api().getSolarTerm(level());
		return Optional.of(Component.translatable("%s (%s)", subSeason.getTranslation(), solarTerm.getTranslation()));
	}

	private boolean isSeason(final Season season) {
		final var current = subSeason().getSeason();
		// A current season of NONE counts as spring, so isSpring is true in that case and the
		// other three are false.
		return current == season || current == Season.NONE && season == Season.SPRING;
	}

	private boolean isPart(final int part) {
		final var subSeason = subSeason();
		// For example, ordinal 5 gives 5 % 3 = 2, so only isLate is true. An invalid sub-season
		// makes isEarly, isMiddle and isLate all true.
		return !subSeason.isValid() || subSeason.ordinal() % 3 == part;
	}

	@Override
	public boolean isSpring() {
		return isSeason(Season.SPRING);
	}

	@Override
	public boolean isSummer() {
		return isSeason(Season.SUMMER);
	}

	@Override
	public boolean isAutumn() {
		return isSeason(Season.AUTUMN);
	}

	@Override
	public boolean isWinter() {
		return isSeason(Season.WINTER);
	}

	@Override
	public boolean isEarly() {
		return isPart(0);
	}

	@Override
	public boolean isMiddle() {
		return isPart(1);
	}

	@Override
	public boolean isLate() {
		return isPart(2);
	}

	@Override
	protected float temperatureAt(final BlockPos blockPos) {
		final float temperature = seasonalTemperatureAt(blockPos);
		// When snowing, the result is the lower of the seasonal temperature and the cap. Otherwise
		// the seasonal value passes through unchanged.
		return precipitationAt(blockPos) == Biome.Precipitation.SNOW ? Math.min(temperature, SNOWING_TEMPERATURE) : temperature;
	}

	private float seasonalTemperatureAt(final BlockPos blockPos) {
		final Biome biome = this.levelOracle.biomeHolder(blockPos).value();
		if (!this.temperatureHookBroken)
			try {
				return EclipticUtil.getTemperatureFloat(this.levelOracle.level(), biome, blockPos);
			} catch (final LinkageError e) {
				// Fall back to the biome's own temperature from now on. Logged once.
				this.temperatureHookBroken = true;
				Library.LOGGER.error(e, "Ecliptic Seasons' temperature isn't there in this version: temperatures won't follow the season");
			}
		// Reached both after a failure and on every later call, using the biome temperature at the
		// oracle's sea level.
		return biome.getTemperature(blockPos, this.levelOracle.seaLevel());
	}

	@Override
	protected Biome.Precipitation precipitationAt(final BlockPos blockPos) {
		return api().getPrecipitationAt(this.levelOracle.level(), blockPos);
	}

	@Override
	protected boolean precipitates(final BlockPos blockPos) {
		// Rain and snow both count; only NONE means no precipitation.
		return precipitationAt(blockPos) != Biome.Precipitation.NONE;
	}

	@Override
	public float getRainCap() {
		// Full rain (1) when the hook has failed, seasons are off, or the lighter-rain setting is
		// off. lighterRainOn is only consulted after the first two checks pass.
		if (this.rainCapHookBroken || !hasSeasons() || !lighterRainOn())
			return 1;

		// The weather effect is looked up for the camera entity; there may be none yet.
		final Entity camera = Minecraft.getInstance().getCameraEntity();
		if (camera == null)
			return 1;

		try {
			// Null when no weather effect applies.
			final WeatherEffect weather = WeatherUtil.getWeatherEffectByEntity(camera);
			// The base amount of 1 is scaled only when the effect asks to change it; otherwise 1
			// is returned.
			return weather != null && weather.shouldChangeAmount(true) ? weather.getModifiedAmount(1, true) : 1;
		} catch (final LinkageError e) {
			// Stop asking the mod after the first failure.
			this.rainCapHookBroken = true;
			Library.LOGGER.error(e, "Ecliptic Seasons' weather effects aren't there in this version: its lighter rain will fall at full");
			return 1;
		}
	}

	private boolean lighterRainOn() {
		if (this.rainSwitchHookBroken)
			return true;
		try {
			final ModConfigSpec.BooleanValue setting = ClientConfig.Weather.tweakPrecipitationParticleTexture;
			// A null setting counts as on, as do a missing setting and an unloaded config below.
			return setting == null || setting.get();
		} catch (final LinkageError e) {
			// The setting is missing in this version; treat it as on from now on.
			this.rainSwitchHookBroken = true;
			Library.LOGGER.error(e, "Ecliptic Seasons' weather setting isn't there in this version: its lighter rain applies whatever it is set to");
			return true;
		} catch (final IllegalStateException e) {
			// The config isn't loaded yet.
			return true;
		}
	}

	@Override
	public boolean isSnowCovered(final BlockPos blockPos, final BlockState blockState) {
		// Uses the mod's own snow-cover test.
		return hasSeasons() && api().isSnowyBlock(level(), blockState, blockPos);
	}

	@Override
	public boolean snowsAt(final BlockPos blockPos, final float temperature) {
		// Goes by the precipitation only; the temperature is not consulted.
		return getPrecipitationAt(blockPos) == Biome.Precipitation.SNOW;
	}
}
