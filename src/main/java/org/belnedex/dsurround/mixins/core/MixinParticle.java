/*
 * Gives each particle a wind-blown flag, which is set through WindBlown. While the flag is on,
 * each tick adds wind to the x and z distances handed to move, scaled by the shelter exposure of
 * the block the particle is in.
 */
package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;

import org.belnedex.dsurround.mixinutils.WindBlown;
import org.belnedex.dsurround.runtime.weather.SceneWind;
import org.belnedex.dsurround.runtime.weather.Shelter;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/// A particle marked as wind-blown drifts with the wind where it is, as far as it is exposed to it, on top of its own
/// motion each tick.
@Mixin(Particle.class)
public abstract class MixinParticle implements WindBlown {

    /**
     * Shadows of Particle's own fields: the level and position where wind and shelter are sampled.
     */
    @Shadow
    @Final
    protected ClientLevel level;
    @Shadow
    protected double x;
    @Shadow
    protected double y;
    @Shadow
    protected double z;

    /**
     * False by default, so a particle drifts only once something marks it.
     */
    @Unique
    private boolean dsurround$windBlown;

    @Override
    public boolean dsurround$isWindBlown() {
        return this.dsurround$windBlown;
    }

    @Override
    public void dsurround$setWindBlown(final boolean windBlown) {
        this.dsurround$windBlown = windBlown;
    }

    /**
     * Index 0 is move's x argument; dx is the particle's own motion for this tick.
     */
    @ModifyArg(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/Particle;move(DDD)V"), index = 0)
    private double dsurround$driftX(final double dx) {
        // Example: dx 0.02, wind x 0.05 and exposure 0.5 give 0.02 + 0.025 = 0.045.
        return this.dsurround$windBlown ? dx + SceneWind.x(this.x, this.z) * dsurround$exposure() : dx;
    }

    /**
     * Index 2 is move's z argument; y at index 1 is left untouched.
     */
    @ModifyArg(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/Particle;move(DDD)V"), index = 2)
    private double dsurround$driftZ(final double dz) {
        return this.dsurround$windBlown ? dz + SceneWind.z(this.x, this.z) * dsurround$exposure() : dz;
    }

    /**
     * Called once per axis, so a wind-blown particle looks up its exposure twice each tick.
     */
    @Unique
    private float dsurround$exposure() {
        return Shelter.exposure(this.level, BlockPos.containing(this.x, this.y, this.z));
    }
}
