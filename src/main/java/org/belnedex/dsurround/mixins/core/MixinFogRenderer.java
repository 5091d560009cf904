package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// The frame's fog: its colour tinted by a dust storm, its distances drawn in by the weather fog.
@Mixin(FogRenderer.class)
public class MixinFogRenderer {

    @Inject(method = "computeFogColor", at = @At("RETURN"))
    private void dsurround$tintFogColor(final ClientLevel level, final float partialTick, final CallbackInfoReturnable<float[]> cir) {
        MixinHelpers.FOG_TINT_GUARD.run(() -> MixinHelpers.fog().tintFogColor(cir.getReturnValue(), partialTick));
    }

    @Inject(method = "computeFogData", at = @At("RETURN"))
    private void dsurround$finishFog(final ClientLevel level, final int renderDistanceChunks, final float partialTick,
            final CallbackInfoReturnable<FogData> cir) {
        // Measured against the terrain drawn, which is less than the fog's reach when a mod draws further.
        final float drawDistBlocks = Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0F;
        MixinHelpers.WEATHER_FOG_GUARD.run(() -> MixinHelpers.fog().finishFog(cir.getReturnValue(), drawDistBlocks, partialTick));
    }
}
