package org.belnedex.dsurround.mixins.core;

import net.minecraft.class_12078;
import net.minecraft.class_243;
import net.minecraft.class_9978;

import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders ground fog and lightning just before the world border is rendered during the level's weather pass.
 */
@Mixin(class_9978.class)
public class MixinWorldBorderRenderer {

    /**
     * Only acts while the level weather pass is active, so other calls to the border renderer are left alone.
     */
    @Inject(method = "method_62322", at = @At("HEAD"), require = 0)
    private void dsurround$beforeWorldBorder(final class_12078 state, final class_243 cameraPos,
                                             final double renderDistance, final double depthFar, final CallbackInfo ci) {
        // With require = 0, this hook is not applied if method_62322 is not found. The flag gates
        // both renders, so outside the level weather pass the border draws with no extra work.
        if (!MixinHelpers.inLevelWeatherPass)
            return;
        // Ground fog renders before lightning, and each runs under its own guard.
        MixinHelpers.GROUND_FOG_GUARD.run(() -> MixinHelpers.groundFog().renderAfterWeather());
        MixinHelpers.LIGHTNING_GUARD.run(() -> MixinHelpers.lightning().render());
    }
}
