package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.renderer.fog.AtmosphericFogEnvironment;

import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// The rain fog, its colour and its distances, follows the storm's strength rather than the level's rain level.
@Mixin(AtmosphericFogEnvironment.class)
public class MixinAtmosphericFogEnvironment {

    @ModifyExpressionValue(method = {"getBaseColor", "setupFog"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;getRainLevel(F)F"))
    private float dsurround$stormRainFog(final float rainLevel) {
        return MixinHelpers.STORM_RAIN_GUARD.get(() -> MixinHelpers.weather().precipitationLevel(rainLevel), rainLevel);
    }
}
