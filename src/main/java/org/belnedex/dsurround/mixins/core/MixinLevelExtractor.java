/*
 * While the level is extracted for drawing, vanilla's weather render state is filled in only when
 * the particle precipitation isn't replacing vanilla's weather.
 */
package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.WeatherRenderState;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Vanilla's rain and snow are left unprepared while the particle precipitation replaces them.
@Mixin(LevelExtractor.class)
public class MixinLevelExtractor {

    /**
     * WrapWithCondition runs the wrapped extractRenderState call only when this returns true; when
     * it returns false, that call doesn't write into the WeatherRenderState.
     */
    @WrapWithCondition(method = "extractLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/WeatherEffectRenderer;extractRenderState(Lnet/minecraft/world/level/Level;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/state/WeatherRenderState;)V"))
    private boolean dsurround$skipVanillaWeather(final WeatherEffectRenderer renderer, final Level level, final float partialTick, final Vec3 camera,
            final WeatherRenderState state) {
        // Negated, so a true answer from replacesWeather skips vanilla's call; the check runs
        // inside the precipitation guard, with false given alongside it.
        return !MixinHelpers.PRECIPITATION_GUARD.test(() -> MixinHelpers.precipitation().replacesWeather(), false);
    }
}
