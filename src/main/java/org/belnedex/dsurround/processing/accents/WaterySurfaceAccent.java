package org.belnedex.dsurround.processing.accents;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.config.libraries.IBlockLibrary;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.runtime.audio.EnhancedSoundProcessor;
import org.belnedex.dsurround.runtime.audio.FixedFilter;
import org.belnedex.dsurround.runtime.weather.GroundWetness;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.RainSurface;
import org.belnedex.dsurround.sound.ISoundFactory;
import org.belnedex.dsurround.tags.BlockEffectTags;

/**
 * Adds at most one wetness sound per step.
 */
class WaterySurfaceAccent implements IFootstepAccentProvider {

    // Footstep wetness: walking on watery blocks, through water, or on ground
    // soaked by rain. The sounds used are:
    //
    //  - SLAP    - a wet film on a hard surface.
    //  - MUD     - wetness on a mud-tracking surface.
    //  - WADE    - feet submerged in water, louder with depth.
    //
    // Wading takes precedence: when the feet are in water the wet-ground
    // pass is skipped, and with the eyes under water nothing is added.

    // The wet-ground pass stays silent below this GroundWetness.
    static final float DRY_BELOW = 0.15F;

    // Slap volume range over the wetness band.
    static final float SLAP_QUIETEST = 0.15f;
    static final float SLAP_LOUDEST = 0.45f;

    private static final Identifier WETSURFACE_FACTORY = Constants.asId("footstep/wetsurface");
    private static final Identifier MUD_FACTORY = Constants.asId("footstep/mud");
    static final FixedFilter SLAP_FILTER = FixedFilter.highPass(0.2F);
    static final float SLAP_PITCH = 1.1F;

    // Volume and pitch used for the slap when the enhanced sound processor
    // is not available.
    static final float SLAP_VOLUME_UNFILTERED = 0.8f;
    static final float SLAP_PITCH_UNFILTERED = 1.3f;

    // Lowest mud volume once the mud sound starts.
    static final float MUD_QUIETEST = 0.35f;

    // Fluid height above which the feet count as wet.
    static final float WET_FEET = 0.02F;

    // How deep the feet are in water.
    enum Wading {DRY, SHALLOW, WADE, UNDER}

    // Which wet-ground sound the surface gets.
    enum WetGround {MUD, SLAP, NONE}

    // Wade volume rises from WADE_QUIETEST at WADING_FROM depth to full
    // volume at WADE_LOUDEST_AT depth (clamped above).
    static final float WADING_FROM = 0.45F;
    static final float WADE_LOUDEST_AT = 0.9F;
    static final float WADE_QUIETEST = 0.6F;

    // Shallow water uses a flat volume rather than a depth ramp.
    static final float SHALLOW_VOLUME = 0.5F;

    private final Configuration config;
    private final ISoundLibrary soundLibrary;
    private final ITagLibrary tagLibrary;
    private final IBlockLibrary blockLibrary;
    private final IWeatherSimulation weatherSimulation;

    WaterySurfaceAccent(Configuration config, ISoundLibrary soundLibrary, ITagLibrary tagLibrary, IBlockLibrary blockLibrary, IWeatherSimulation weatherSimulation) {
        this.config = config;
        this.soundLibrary = soundLibrary;
        this.tagLibrary = tagLibrary;
        this.blockLibrary = blockLibrary;
        this.weatherSimulation = weatherSimulation;
    }

    @Override
    public boolean isEnabled() {
        return this.config.footstepAccents.enableWetSurfaceAccents;
    }

    @Override
    public void collect(LivingEntity entity, BlockPos pos, BlockState state, boolean isWaterLogged, StepAccents acoustics) {
        final Level level = entity.level();
        final BlockPos up = pos.above();

        // A watery step tag on the block stepped on, or on the block above it,
        // always gives the plain wet surface sound.
        if (this.tagLibrary.is(BlockEffectTags.WATERY_STEP, state) || this.tagLibrary.is(BlockEffectTags.WATERY_STEP, level.getBlockState(up))) {
            this.soundLibrary.getSoundFactory(WETSURFACE_FACTORY).ifPresent(acoustics::add);
            // This check comes before the submersion test, so a tagged block gives the wet surface
            // sound even with the eyes under water.
            return;
        }

        // How far the entity is submerged in water.
        final float depth = (float) entity.getFluidHeight(FluidTags.WATER);

        // Eyes under water silence everything; any wading ends the step before the wet-ground
        // pass.
        switch (wading(depth, entity.isEyeInFluid(FluidTags.WATER))) {
            case UNDER:
                return;
            case WADE: {
                // Example: depth 0.675 gives t = 0.5, so volume 0.6 + 0.4 * 0.5 = 0.8.
                final float volume = wadeVolume(depth);
                this.soundLibrary.getSoundFactory(WETSURFACE_FACTORY).ifPresent(factory -> acoustics.add(factory, volume));
                return;
            }
            case SHALLOW: {
                // Without the enhanced sound processor the volume drops and the pitch rises, e.g.
                // 0.5 * 0.8 = 0.4 at pitch 1.3 instead of 0.5 at 1.1. The filter is passed either
                // way.
                final boolean filtered = EnhancedSoundProcessor.isAvailable();
                final float volume = SHALLOW_VOLUME * (filtered ? 1F : SLAP_VOLUME_UNFILTERED);
                final float pitch = filtered ? SLAP_PITCH : SLAP_PITCH_UNFILTERED;
                this.soundLibrary.getSoundFactory(WETSURFACE_FACTORY).ifPresent(factory -> acoustics.add(factory, volume, pitch, SLAP_FILTER));
                return;
            }
            // Only DRY reaches the wet-ground pass.
            default:
                break;
        }

        // Dry feet: nothing to add unless the ground is wet enough.
        final float wetness = GroundWetness.at(this.weatherSimulation, level, up);
        if (wetness < DRY_BELOW)
            return;

        switch (wetGround(RainSurface.of(level, pos, this.tagLibrary), this.blockLibrary.getBlockInfo(state).tracksMudWhenWet())) {
            case MUD: {
                final float volume = mudVolume(wetness);
                // Mud starts at wetness 0.25, so between DRY_BELOW and 0.25 a mud surface stays
                // silent.
                if (volume > 0)
                    this.soundLibrary.getSoundFactory(MUD_FACTORY).ifPresent(factory -> acoustics.add(factory, volume));
                break;
            }
            case SLAP: {
                final boolean filtered = EnhancedSoundProcessor.isAvailable();
                // Example: wetness 0.575 gives t = 0.5 and a slap volume of 0.3, or 0.24 without
                // the enhanced processor.
                final float volume = slapVolume(wetness) * (filtered ? 1F : SLAP_VOLUME_UNFILTERED);
                final float pitch = filtered ? SLAP_PITCH : SLAP_PITCH_UNFILTERED;
                this.soundLibrary.getSoundFactory(WETSURFACE_FACTORY).ifPresent(factory -> acoustics.add(factory, volume, pitch, SLAP_FILTER));
                break;
            }
            case NONE:
                break;
        }
    }

    /**
     * Eyes in water win over any depth. Depth must be strictly above WET_FEET, and a NaN depth
     * counts as dry; exactly WADING_FROM is WADE.
     */
    static Wading wading(final float depth, final boolean eyeInWater) {
        if (eyeInWater)
            return Wading.UNDER;
        if (!(depth > WET_FEET))
            return Wading.DRY;

        return depth < WADING_FROM ? Wading.SHALLOW : Wading.WADE;
    }

    /**
     * Clamped, so depths at or below WADING_FROM give 0.6 and at or above WADE_LOUDEST_AT give 1.
     */
    static float wadeVolume(final float depth) {
        final float t = Math.clamp((depth - WADING_FROM) / (WADE_LOUDEST_AT - WADING_FROM), 0f, 1f);
        return WADE_QUIETEST + (1f - WADE_QUIETEST) * t;
    }

    // Mud wins over slap no matter the surface.
    static WetGround wetGround(RainSurface surface, final boolean turnsToMud) {
        if (turnsToMud)
            return WetGround.MUD;
        return switch (surface) {
            // Surfaces not listed here get no wet-ground sound.
            case HARD, WOOD, METAL, GLASS -> WetGround.SLAP;
            default -> WetGround.NONE;
        };
    }

    // Linear from SLAP_QUIETEST to SLAP_LOUDEST at saturation.
    static float slapVolume(final float wetness) {
        return ramp(wetness, SLAP_QUIETEST, SLAP_QUIETEST, SLAP_LOUDEST);
    }

    /**
     * Example: wetness 0.625 gives t = 0.5, so volume 0.35 + 0.65 * 0.5 = 0.675.
     */
    static float mudVolume(final float wetness) {
        return ramp(wetness, GroundWetness.MUDDY, MUD_QUIETEST, 1F);
    }

    // Linear over the band from onset to saturation, zero below onset.
    private static float ramp(final float wetness, final float onset, final float quiet, final float loud) {
        if (wetness < onset)
            return 0f;
        final float t = Math.min((wetness - onset) / (1f - onset), 1f);
        return quiet + (loud - quiet) * t;
    }
}
