/*
 * Answers season questions from Serene Seasons' sub-season for the oracle's level, asking the API
 * afresh on every call. It swaps only the temperatureAt hook, for the API's seasonal biome
 * temperature. Because the inherited precipitationAt goes through that hook, a cold season turns
 * rain to snow under the inherited 0.15 threshold.
 */
package org.belnedex.dsurround.lib.seasons.compat;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.belnedex.dsurround.runtime.oracle.ILevelOracle;

import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/**
 * Provides season information using the Serene Seasons API: the season of the level, and the temperatures it
 * gives, from which rain turns to snow.
 */
public class SereneSeasons extends AbstractSeasonProvider {

    public SereneSeasons(final ILevelOracle levelOracle) {
        super("Serene Seasons", levelOracle);
    }

    private Season.SubSeason subSeason() {
        return SeasonHelper.getSubSeason(level());
    }

    @Override
    public boolean hasSeasons() {
        return true;
    }

    @Override
    public Optional<Component> getCurrentSeason() {
        // The sub-season's enum name in lower case, as literal text.
        return Optional.of(Component.literal(subSeason().name().toLowerCase(Locale.ROOT)));
    }

    @Override
    public Optional<Component> getCurrentSeasonTranslated() {
        // No translation is made; this is the same literal text as getCurrentSeason.
        return getCurrentSeason();
    }

    @Override
    public boolean isSpring() {
        return subSeason().getSeason() == Season.SPRING;
    }

    @Override
    public boolean isSummer() {
        return subSeason().getSeason() == Season.SUMMER;
    }

    @Override
    public boolean isAutumn() {
        return subSeason().getSeason() == Season.AUTUMN;
    }

    @Override
    public boolean isWinter() {
        return subSeason().getSeason() == Season.WINTER;
    }

    @Override
    public boolean isEarly() {
        // The stage comes from the ordinal's place in a run of three: ordinals 0 and 3 give early,
        // 4 gives middle and 5 gives late.
        return subSeason().ordinal() % 3 == 0;
    }

    @Override
    public boolean isMiddle() {
        return subSeason().ordinal() % 3 == 1;
    }

    @Override
    public boolean isLate() {
        return subSeason().ordinal() % 3 == 2;
    }

    @Override
    protected float temperatureAt(final BlockPos blockPos) {
        // Replaces the biome's plain temperature, so getTemperatureAt and the snow test both
        // follow the season.
        return SeasonHelper.getBiomeTemperature(level(), this.levelOracle.biomeHolder(blockPos), blockPos);
    }
}
