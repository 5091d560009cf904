/*
 * Tints the sky colour and the sunrise and sunset colour after vanilla computes them, changing the
 * returned objects in place so callers receive the tinted values.
 */
package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;

import org.joml.Vector3f;
import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// The sky's colour and the sunrise and sunset colour, tinted by a dust storm.
@Mixin(SkyRenderer.class)
public class MixinSkyRenderer {

    @Inject(method = "getSkyColor", at = @At("RETURN"))
    private void dsurround$tintSkyColor(final ClientLevel level, final float partialTick, final CallbackInfoReturnable<Vector3f> cir) {
        // The returned Vector3f is changed in place; the return value itself is never replaced.
        final Vector3f color = cir.getReturnValue();
        // The copy, the tint and the write-back all run inside the sky tint guard.
        MixinHelpers.SKY_TINT_GUARD.run(() -> {
            // tintSkyColor works on a float array, so the vector's three components are copied
            // out.
            final float[] rgb = {color.x, color.y, color.z};
            MixinHelpers.fog().tintSkyColor(rgb, partialTick);
            // The tinted values are written back with set(float[]), which reads the first three
            // entries.
            color.set(rgb);
        });
    }

    @Inject(method = "getSunriseOrSunsetColor", at = @At("RETURN"))
    private void dsurround$tintSunsetColor(final ClientLevel level, final float partialTick, final CallbackInfoReturnable<float[]> cir) {
        // An RGBA array that tintSunsetColor tints in place, so the caller sees the change.
        final float[] rgba = cir.getReturnValue();
        // Away from sunrise and sunset there is no colour to tint.
        if (rgba != null)
            MixinHelpers.SUNSET_TINT_GUARD.run(() -> MixinHelpers.fog().tintSunsetColor(rgba, partialTick));
    }
}
