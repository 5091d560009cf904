package org.belnedex.dsurround;

import org.belnedex.dsurround.config.AuroraStyle;
import org.belnedex.dsurround.config.FootprintStyle;
import org.belnedex.dsurround.config.GroundFogQuality;
import org.belnedex.dsurround.config.MarginPosition;
import org.belnedex.dsurround.config.SkyStyle;
import org.belnedex.dsurround.lib.config.ConfigurationData;
import org.belnedex.dsurround.lib.config.Range;

/// The options of `dsurround`, kept in `config/dsurround.json`. Percents are ints from 0 to 100.
public final class Configuration extends ConfigurationData {

    public final AuroraOptions auroraOptions = new AuroraOptions();
    public final WeatherOptions weatherOptions = new WeatherOptions();
    public final FogOptions fogOptions = new FogOptions();
    public final EntityEffects entityEffects = new EntityEffects();
    public final BlockEffects blockEffects = new BlockEffects();
    public final WorldActorOptions worldActorOptions = new WorldActorOptions();
    public final ScaryContent scaryContent = new ScaryContent();
    public final FireflyOptions fireflyOptions = new FireflyOptions();
    public final FlameJetOptions flameJetOptions = new FlameJetOptions();
    public final SoundOptions soundOptions = new SoundOptions();
    public final FootstepAccentOptions footstepAccents = new FootstepAccentOptions();
    public final EnhancedSounds enhancedSounds = new EnhancedSounds();
    public final TargetPortraitOptions targetPortraitOptions = new TargetPortraitOptions();
    public final CompassAndClockOptions compassAndClockOptions = new CompassAndClockOptions();
    public final LightLevelOptions lightLevelOptions = new LightLevelOptions();
    public final Diagnostics diagnostics = new Diagnostics();

    public Configuration() {
        super("dsurround.config", "dsurround.json");
    }

    /// Auroras in the night sky.
    public static class AuroraOptions {
        public boolean enableAuroras = true;
        public AuroraStyle style = AuroraStyle.REALISTIC;
    }

    /// Weather: the sky effects, particle precipitation, storms and window frost.
    public static class WeatherOptions {
        public boolean enableWindowFrost = true;
        public final SkyOptions sky = new SkyOptions();
        public final PrecipitationOptions precipitation = new PrecipitationOptions();
        public final StormOptions storms = new StormOptions();
    }

    /// Halos, rainbows and dynamic clouds; the chances are percents per chance slot.
    public static class SkyOptions {
        public SkyStyle skyStyle = SkyStyle.SMOOTH;
        public boolean enableHalos = true;
        @Range(min = 0, max = 100)
        public int haloChance = 50;
        public boolean enableRainbows = true;
        @Range(min = 0, max = 100)
        public int rainbowChance = 50;
        public boolean enableDynamicClouds = true;
    }

    /// Rain, snow and dust drawn as particles; range is the field radius in blocks, the scales and
    /// the density are percents.
    public static class PrecipitationOptions {
        public boolean enableParticlePrecipitation = true;
        public boolean gpuDrops = true;
        public int precipitationRange = 16;
        @Range(min = 0, max = 100)
        public int precipitationDensity = 100;
        @Range(min = 0, max = 100)
        public int rainDropScale = 100;
        @Range(min = 0, max = 100)
        public int snowflakeScale = 100;
        public int rainTint = 50;
        public boolean enableSnowOnSides = true;
        public boolean enableWindowStreaks = true;
        public boolean enableAfterRainDrips = true;
        public boolean enableDustStorms = true;
    }

    /// The storm simulation; intensities and variation are percents.
    public static class StormOptions {
        public boolean enableStormSimulation = true;
        public boolean enableStormSounds = true;
        @Range(min = 0, max = 100)
        public int minStormIntensity = 20;
        @Range(min = 0, max = 100)
        public int maxStormIntensity = 100;
        @Range(min = 0, max = 100)
        public int stormVariation = 30;
    }

    /// Ground fog and the weather fog.
    public static class FogOptions {
        public boolean enableGroundFog = true;
        public GroundFogQuality groundFogQuality = GroundFogQuality.FAST;
        public boolean enableWeatherFog = true;
    }

    /// Effects on entities; the range is in blocks.
    public static class EntityEffects {
        public int entityEffectRange = 32;
        public boolean enableBurningEffect = true;
        public boolean enableDeathPuffs = true;
        public boolean enableBobbingRings = true;
        public boolean enableFootprints = true;
        public boolean enableTrackedFootprints = true;
        public FootprintStyle footprintStyle = FootprintStyle.SQUARE;
    }

    /// Effects of blocks.
    public static class BlockEffects {
        public boolean enableBeachWaves = true;
    }

    /// World actors, each kind on its own switch.
    public static class WorldActorOptions {
        public boolean enableWorldActors = true;
        public boolean enableDustDevils = true;
        public boolean enableSnowspouts = true;
        public boolean enableWaterspouts = true;
        public boolean enableFirespouts = true;
        public boolean enableWisps = true;
        public boolean enableApparitions = true;
    }

    /// Content some players would rather not meet.
    public static class ScaryContent {
        public boolean allowScaryContent = true;
    }

    /// Fireflies.
    public static class FireflyOptions {
        public boolean enableLight = true;
    }

    /// Flame jets.
    public static class FlameJetOptions {
        public boolean enableLight = true;
    }

    /// Sound levels; record ducking is the percent ducked sounds fall to near a playing record
    /// (100 is off).
    public static class SoundOptions {
        @Range(min = 0, max = 100)
        public int recordDucking = 50;
        public final CategoryVolumes categoryVolumes = new CategoryVolumes();
    }

    /// Volume of each sound category, in percent.
    public static class CategoryVolumes {
        @Range(min = 0, max = 100)
        public int footsteps = 100;
        @Range(min = 0, max = 100)
        public int biomes = 100;
        @Range(min = 0, max = 100)
        public int animals = 100;
        @Range(min = 0, max = 100)
        public int blockAmbience = 100;
    }

    /// Extra sounds added to footsteps.
    public static class FootstepAccentOptions {
        public boolean enableWetSurfaceAccents = true;
        public boolean enableArmorAccents = true;
        public boolean enableFloorSqueaks = true;
    }

    /// Sound processing through OpenAL effects.
    public static class EnhancedSounds {
        public boolean enableVoiceChatProcessing = true;
    }

    /// The portrait of the looked-at mob; scale multiplies its size.
    public static class TargetPortraitOptions {
        public boolean enableTargetPortrait = true;
        public boolean showEffects = true;
        public double scale = 1.0;
    }

    /// Where the compass and clock sit.
    public static class CompassAndClockOptions {
        public boolean showInMargin = true;
        public MarginPosition marginPosition = MarginPosition.BOTTOM_RIGHT;
    }

    /// The light levels where the player stands, shown on the HUD.
    public static class LightLevelOptions {
        public boolean enableLightLevel = false;
    }

    /// Switches for diagnosing; hearing your own voice chat is off unless asked for.
    public static class Diagnostics {
        public boolean voiceChatHearSelf = false;
    }
}
