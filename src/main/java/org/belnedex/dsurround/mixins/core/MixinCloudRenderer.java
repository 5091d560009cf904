package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.WrapWithCondition;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.processing.CloudHandler;

/// Lets the mod's dynamic clouds take the place of vanilla's: each frame the cloud handler is told the clouds' colour,
/// the camera and the partial tick, and vanilla's clouds are drawn only when it doesn't replace them.
@Mixin(CloudRenderer.class)
public class MixinCloudRenderer {

    /// Whether the mod's clouds replace vanilla's this frame.
    @Unique
    private boolean dsurround$replaced;

    @Inject(method = "render", at = @At("HEAD"))
    private void dsurround$cloudsPrepared(final int color, final CloudStatus status, final float height, final Vec3 camera, final Frustum frustum,
            final long gameTime, final float partialTick, final CallbackInfo ci) {
        this.dsurround$replaced = ContainerManager.resolve(CloudHandler.class).prepare(color, camera, partialTick);
    }

    @WrapWithCondition(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/CloudRenderer;draw(I)V"))
    private boolean dsurround$clouds(final CloudRenderer renderer, final int quads) {
        return !this.dsurround$replaced;
    }
}
