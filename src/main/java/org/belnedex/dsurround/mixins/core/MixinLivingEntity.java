/*
 * When a living entity's poof particles are due, the mod's death puffs may take their place.
 */
package org.belnedex.dsurround.mixins.core;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import org.belnedex.dsurround.effects.entity.DeathPuffs;
import org.belnedex.dsurround.mixinutils.MixinHelpers;

/// The mod's death puffs in place of vanilla's cloud as a mob's death ends.
@Mixin(LivingEntity.class)
public class MixinLivingEntity {

    /**
     * Cancellable at HEAD, so a cancel stops all of vanilla's poof particles.
     */
    @Inject(method = "makePoofParticles", at = @At("HEAD"), cancellable = true)
    private void dsurround$deathPuffs(final CallbackInfo ci) {
        // DeathPuffs.replace is given this entity; only a true answer cancels vanilla's particles.
        if (MixinHelpers.DEATH_PUFFS_GUARD.test(() -> DeathPuffs.replace((LivingEntity) (Object) this), false))
            ci.cancel();
    }
}
