/*
 * Cancels vanilla's weather render outright while the main pass has particle precipitation
 * replacing it. While render state is extracted, the rain level read is swapped for the
 * simulation's precipitation level.
 */
package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.WeatherRenderState;

import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Vanilla's rain and snow yield to the particle precipitation in the main pass, and are drawn at the storm's
/// strength rather than the level's rain level.
@Mixin(WeatherEffectRenderer.class)
public class MixinWeatherEffectRenderer {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void dsurround$renderPrecipitation(final WeatherRenderState state, final CallbackInfo ci) {
        // The fallback is false, so a failing or stood-down check lets vanilla draw, and vanilla
        // also draws outside the main pass.
        if (MixinHelpers.PRECIPITATION_GUARD.test(() -> MixinHelpers.inMainPass && MixinHelpers.precipitation().replacesWeather(), false))
            ci.cancel();
    }

    @ModifyExpressionValue(method = "extractRenderState",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getRainLevel(F)F"))
    private float dsurround$stormRainLevelDrawn(final float rainLevel) {
        // If the simulation throws, the level's own rain level passes through unchanged.
        return MixinHelpers.STORM_RAIN_GUARD.get(() -> MixinHelpers.weather().precipitationLevel(rainLevel), rainLevel);
    }
}
