/*
 * After any entity's step sound, a living entity also gets its footstep accents for the same
 * position and block state.
 */
package org.belnedex.dsurround.mixins.core;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.processing.accents.FootstepAccentPlayer;

/// A living entity's step sound brings the step's accents.
@Mixin(Entity.class)
public abstract class MixinEntity {

    /**
     * At TAIL, so the accents follow vanilla's step sound; the hook sits on Entity, so every kind
     * of entity reaches it.
     */
    @Inject(method = "playStepSound", at = @At("TAIL"))
    private void dsurround$stepAccents(final BlockPos pos, final BlockState state, final CallbackInfo ci) {
        // The cast through Object tests the real instance; entities that aren't living get no
        // accents.
        if ((Object) this instanceof final LivingEntity entity)
            ContainerManager.resolve(FootstepAccentPlayer.class).play(entity, pos, state);
    }
}
