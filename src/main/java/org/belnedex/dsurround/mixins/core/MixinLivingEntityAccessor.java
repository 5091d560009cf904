/*
 * Gives static read access to the living-entity data key that holds its effect particles.
 */
package org.belnedex.dsurround.mixins.core;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Exposes the private data accessor for a living entity's potion-effect particles.
@Mixin(LivingEntity.class)
public interface MixinLivingEntityAccessor {

    @Accessor("DATA_EFFECT_PARTICLES")
    static EntityDataAccessor<List<ParticleOptions>> dsurround$effectParticles() {
        // Never runs once the mixin is applied, because Mixin replaces this body with a read of
        // the field.
        throw new AssertionError();
    }
}
