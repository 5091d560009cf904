package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.level.Level;

import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// What falls at a spot, as the level's rain tick asks, follows the storm's strength rather than the level's rain level:
/// too light a storm doesn't rain there.
@Mixin(Level.class)
public class MixinLevel {

    @ModifyExpressionValue(method = "getPrecipitationAt", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getRainLevel(F)F"))
    private float dsurround$stormRainLevelTicked(final float rainLevel) {
        return MixinHelpers.STORM_RAIN_GUARD.get(() -> MixinHelpers.weather().precipitationLevel(rainLevel), rainLevel);
    }
}
