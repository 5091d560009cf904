/*
 * Hooks the water drop particle's tick where it removes itself and asks the ripple handler for a
 * still surface at the drop's position. When both that surface and the ring come back present, it
 * adds a ring particle there.
 */
package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TypedParticle;
import net.minecraft.client.particle.WaterDropParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.belnedex.dsurround.effects.WaterRippleHandler;
import org.belnedex.dsurround.lib.GameUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Where a drop of spray lands on still water, a small ring spreads from it.
@Mixin(WaterDropParticle.class)
public abstract class MixinWaterDropParticle extends TypedParticle {

    /** How wide a drop's ring spreads, and how wide it starts, in blocks. */
    private static final float RING_SIZE = 0.8F;
    private static final float RING_START = 0.1F;

    /**
     * This constructor only matches TypedParticle's constructor: Mixin merges this class into
     * WaterDropParticle and never constructs it.
     */
    private MixinWaterDropParticle(final ClientLevel level, final SimpleParticleType type, final double x, final double y, final double z) {
        super(level, type, x, y, z, 0.0, 0.0, 0.0);
    }

    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/WaterDropParticle;remove()V"))
    private void dsurround$landed(final CallbackInfo ci) {
        // The ring sits at the surface height rather than the drop's y, and an empty Optional at
        // either step adds nothing.
        WaterRippleHandler.stillSurface(this.level, this.x, this.y, this.z)
                .ifPresent(surface -> WaterRippleHandler.createRing(this.level, this.x, surface, this.z, RING_SIZE, RING_START)
                        .ifPresent(GameUtils.getParticleManager()::add));
    }
}
