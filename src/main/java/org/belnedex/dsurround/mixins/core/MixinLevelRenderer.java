package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import org.belnedex.dsurround.effects.entity.HealthPopoffs;
import org.belnedex.dsurround.effects.footprints.Footprints;
import org.belnedex.dsurround.eventing.ISkyRender;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.mixinutils.MixinHelpers;

/// Raises the mod's render events as the level is drawn: the sky event once the sky is drawn, each world-render
/// stage after its part of the main pass, and the plain world-render handlers after the last part.
@Mixin(LevelRenderer.class)
public class MixinLevelRenderer {

    @Inject(method = "renderSky", at = @At("TAIL"))
    private void dsurround$renderSky(final Matrix4f viewRotation, final float partialTick, final float starBrightness, final float rainBrightness,
            final Vector3fc skyColor, final CallbackInfo ci) {
        ISkyRender.EVENT.raise().onRenderSky(viewRotation, partialTick, starBrightness, rainBrightness, skyColor);
    }

    @Inject(method = "renderMainPass", at = @At("HEAD"))
    private void dsurround$enterMainPass(final CallbackInfo ci) {
        // Vanilla's weather yields to the particle precipitation only in the main pass, where that is drawn.
        MixinHelpers.inMainPass = true;
    }

    @Inject(method = "renderMainPass", at = @At("TAIL"))
    private void dsurround$leaveMainPass(final CallbackInfo ci) {
        MixinHelpers.inMainPass = false;
    }

    /// Before the main pass reaches the translucent terrain.
    @Inject(method = "renderMainPass", at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
            target = "Lnet/minecraft/client/renderer/LevelRenderer$Part;TRANSLUCENT_TERRAIN:Lnet/minecraft/client/renderer/LevelRenderer$Part;"))
    private void dsurround$beforeTransparency(final CallbackInfo ci) {
        // Nothing draws before the translucent terrain yet.
    }

    /// Footprints, health pop-offs and, under a shader pack, the strikes are submitted with the entities.
    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void dsurround$submitEntityEffects(final ClientLevel level, final SubmitNodeCollector collector, final CameraRenderState camera,
            final CallbackInfo ci) {
        Footprints.submitAll(collector, camera);
        HealthPopoffs.submit(collector, camera);
        MixinHelpers.LIGHTNING_GUARD.run(() -> MixinHelpers.lightning().submit(collector, camera));
    }

    @Inject(method = "renderPart", at = @At("TAIL"))
    private void dsurround$renderWorld(final LevelRenderer.Part part, final CallbackInfo ci) {
        switch (part) {
            case CLOUDS -> IWorldRender.EVENT.raise(IWorldRender.CLOUDS).render();
            case TRANSLUCENT_TERRAIN -> {
                IWorldRender.EVENT.raise(IWorldRender.WINDOW_FROST).render();
                IWorldRender.EVENT.raise(IWorldRender.GROUND_FOG).render();
            }
            case WEATHER -> IWorldRender.EVENT.raise(IWorldRender.WEATHER).render();
            case WORLD_BORDER -> IWorldRender.EVENT.raise().render();
            default -> {
            }
        }
    }
}
