// Stand-in for the game's WaterDropParticle: a drop of water (a splash's spray) that falls as heavy things do and is
// gone where it lands, on a block or in water.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;

public class WaterDropParticle extends TypedParticle {

    public WaterDropParticle(final ClientLevel level, final SimpleParticleType type, final double x, final double y, final double z,
            final double xd, final double yd, final double zd) {
        super(level, type, x, y, z, xd, yd, zd);
        // A drop falls as heavy things do, not drifting as its kind's light particles.
        this.gravity = 1.0F;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive())
            return;
        final BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
        final var fluid = this.level.getFluidState(pos);
        // Stopped by a block while falling, or under the surface of the fluid it fell in.
        final boolean stopped = this.yd == 0.0 && this.hasPhysics;
        if (stopped || !fluid.isEmpty() && this.y < pos.getY() + fluid.getHeight(this.level, pos))
            remove();
    }
}
