/*
 * Hooks the client level's rain tick and its entity adding. The rain level read in tickRain is
 * swapped for the storm's precipitation level. Vanilla's rain sound either gives way to
 * dsurround$playStormRain, which picks a spot, records its surface in MixinHelpers' shared rain
 * surfaces and plays layered sounds, or goes ahead unchanged. Vanilla's splash particles are
 * dropped while the particle rain replaces the weather, and lightning bolts are passed to the
 * mod's lightning. Each call into the mod goes through a MixinHelpers guard given the vanilla
 * value as its fallback.
 */
package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.belnedex.dsurround.runtime.audio.EnhancedSoundProcessor;
import org.belnedex.dsurround.runtime.weather.RainMix;
import org.belnedex.dsurround.runtime.weather.RainSoundInstance;
import org.belnedex.dsurround.runtime.weather.RainSoundSpots;
import org.belnedex.dsurround.runtime.weather.RainSurface;
import org.belnedex.dsurround.runtime.weather.StormSounds;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// The client level's rain tick: its strength follows the storm, its sound becomes the storm's rain sounds, and its
/// splashes are left to the particle rain while that is drawn. A lightning bolt it receives is the mod's to draw.
@Mixin(ClientLevel.class)
public class MixinClientLevel {

    @ModifyExpressionValue(method = "tickRain",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;getRainLevel(F)F"))
    private float dsurround$rainTick(final float rainLevel) {
        // The untouched rain level is the fallback, so the rest of tickRain works from the storm's
        // strength, or from vanilla's if the guard falls back.
        return MixinHelpers.STORM_RAIN_GUARD.get(() -> MixinHelpers.weather().precipitationLevel(rainLevel), rainLevel);
    }

    @WrapOperation(method = "tickRain", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/ClientLevel;playLocalSound(Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZ)V"))
    private void dsurround$rainSound(final ClientLevel level, final BlockPos pos, final SoundEvent sound, final SoundSource source, final float volume,
            final float pitch, final boolean distanceDelay, final Operation<Void> original) {
        // True means the storm's sounds took over and vanilla's call is skipped; false, the
        // fallback included, plays vanilla's sound as before.
        if (!MixinHelpers.RAIN_SOUNDS_GUARD.test(() -> dsurround$playStormRain(level, sound, volume, pitch), false))
            original.call(level, pos, sound, source, volume, pitch, distanceDelay);
    }

    @WrapWithCondition(method = "tickRain", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/multiplayer/ClientLevel;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"))
    private boolean dsurround$vanillaRainSplash(final ClientLevel level, final ParticleOptions particle, final double x, final double y, final double z,
            final double xd, final double yd, final double zd) {
        // Returning false drops the particle, so splashes are skipped only while the particle rain
        // replaces the weather; the fallback false keeps them.
        return !MixinHelpers.RAIN_SPLASHES_GUARD.test(() -> MixinHelpers.precipitation().replacesWeather(), false);
    }

    /// A lightning bolt the level receives becomes the mod's strike.
    @Inject(method = "addEntity", at = @At("HEAD"))
    private void dsurround$lightningBolt(final Entity entity, final CallbackInfo ci) {
        // The hook runs at the head without cancelling, so vanilla still adds the bolt afterwards.
        if (entity instanceof final LightningBolt bolt)
            MixinHelpers.LIGHTNING_GUARD.run(() -> MixinHelpers.lightning().boltArrived((ClientLevel) (Object) this, bolt.getX(), bolt.getY(), bolt.getZ()));
    }

    /**
     * Plays the storm's rain in place of vanilla's sound: at a spot of its own near the camera, split into the calm,
     * medium and heavy layers by the storm's strength, coloured by the surface it falls on.
     *
     * @return whether the storm's rain took the sound's place; false leaves it to vanilla.
     */
    private static boolean dsurround$playStormRain(final ClientLevel level, final SoundEvent sound, final float volume, final float pitch) {
        final Configuration config = ContainerManager.resolve(Configuration.class);
        // With storm sounds off, false hands the sound back to vanilla.
        if (!config.weatherOptions.storms.enableStormSounds)
            return false;
        final IRandomizer random = Randomizer.current();
        // The search for a spot is centred on the camera's block, not the player's.
        final BlockPos eye = BlockPos.containing(Minecraft.getInstance().gameRenderer.mainCamera().position());
        final RainSoundSpots.Spot spot = RainSoundSpots.find(RainSoundSpots.Columns.of(level), eye,
                config.weatherOptions.precipitation.precipitationRange, random);
        // No spot found: the rain is quiet this time.
        if (spot == null)
            return true;
        // Whether vanilla sent the rain-above sound; together with spot.above() it shapes the
        // volume and pitch handed to the mix.
        final boolean cameAbove = sound.location().equals(SoundEvents.WEATHER_RAIN_ABOVE.location());
        final RainSurface surface = RainSurface.of(level, spot.landing(), MixinHelpers.tags());
        MixinHelpers.rainSurfaces().add(surface);
        // The storm's precipitation level is read at partial tick 1 and decides how the sound
        // splits over the layers.
        final RainMix mix = RainMix.of(surface, RainSoundSpots.volume(spot.above(), cameAbove, volume),
                RainSoundSpots.pitch(spot.above(), cameAbove, pitch),
                MixinHelpers.weather().precipitationLevel(level.getRainLevel(1.0F)), EnhancedSoundProcessor.isAvailable());
        // Sounds play one block above the landing block, at the centre of its x and z.
        final BlockPos at = spot.landing().above();
        dsurround$play(MixinHelpers.sounds().getSound(StormSounds.RAIN), mix.calmVolume(), mix, at, random);
        dsurround$play(MixinHelpers.sounds().getSound(StormSounds.RAIN_MEDIUM), mix.mediumVolume(), mix, at, random);
        // The heavy layer keeps vanilla's own sound event; calm and medium use the storm's sounds.
        dsurround$play(sound, mix.heavyVolume(), mix, at, random);
        final Identifier layer = mix.layer();
        // The surface's extra layer is optional: null adds nothing.
        if (layer != null)
            dsurround$play(MixinHelpers.sounds().getSound(layer), mix.layerVolume(), mix, at, random);
        // True even when every layer's volume is zero, so vanilla stays silent then too.
        return true;
    }

    private static void dsurround$play(final SoundEvent sound, final float volume, final RainMix mix, final BlockPos at, final IRandomizer random) {
        // A volume of zero or less plays nothing, so a layer the mix turns off makes no sound
        // instance.
        if (volume > 0.0F)
            Minecraft.getInstance().getSoundManager().play(new RainSoundInstance(sound, SoundSource.WEATHER, volume, mix.pitch(), random,
                    at.getX() + 0.5, at.getY(), at.getZ() + 0.5, mix.filter()));
    }
}
