/*
 * Before vanilla submits a lightning bolt, the submission is cancelled when the mod's lightning
 * says it replaces the bolt; the mod's strikes are submitted with the entities in
 * MixinLevelRenderer.
 */
package org.belnedex.dsurround.mixins.core;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LightningBoltRenderer;
import net.minecraft.client.renderer.entity.state.LightningBoltRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import org.belnedex.dsurround.mixinutils.MixinHelpers;

/// Vanilla's bolt isn't drawn while the mod draws its own.
@Mixin(LightningBoltRenderer.class)
public class MixinLightningBoltRenderer {

    /**
     * Cancellable at HEAD, so a cancel skips the whole submit and none of vanilla's bolt reaches
     * the collector.
     */
    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void dsurround$vanillaBolt(final LightningBoltRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector,
            final CameraRenderState camera, final CallbackInfo ci) {
        // Only a true answer from replacesBolt cancels; this is the same lightning guard that
        // wraps the strikes' submission.
        if (MixinHelpers.LIGHTNING_GUARD.test(() -> MixinHelpers.lightning().replacesBolt(), false))
            ci.cancel();
    }
}
