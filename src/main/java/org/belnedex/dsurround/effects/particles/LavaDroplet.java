/*
 * Sets up a lava droplet from a position and velocity, then leaves the motion to the base
 * particle. Each tick the base particle pulls the droplet down under full gravity and keeps 98% of
 * its speed. The droplet removes itself once that move leaves it on the ground. It draws through
 * the flame layer at full brightness.
 */
package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;

/**
 * A glowing droplet of lava thrown with a given velocity: it arcs under gravity and dies where it lands.
 */
public class LavaDroplet extends SingleQuadParticle {

    private static final int FULL_BRIGHT = 0xF000F0;

    public static Particle create(final ClientLevel level, final double x, final double y, final double z,
                                  final double xd, final double yd, final double zd) {
        return new LavaDroplet(level, x, y, z, xd, yd, zd);
    }

    protected LavaDroplet(final ClientLevel level, final double x, final double y, final double z,
                          final double xd, final double yd, final double zd) {
        super(level, x, y, z, xd, yd, zd, DSurroundParticleSprites.WATERFALL_MIST.get(level.getRandom()));
        this.gravity = 1.0f;
        this.friction = 0.98f;
        // nextInt(20) adds 0 to 19 ticks, so a droplet that never lands lasts 20 to 39 ticks.
        this.lifetime = 20 + level.getRandom().nextInt(20);
        this.quadSize = 0.08f;
        this.setColor(1.0f, 0.45f, 0.08f);
    }

    @Override
    public void tick() {
        // This must run first so that onGround reflects this tick's move.
        super.tick();
        // Landed: stopped by the block it fell on.
        if (this.isAlive() && this.onGround)
            this.remove();
    }

    @Override
    public Layer getLayer() {
        return SoftParticles.flameLayer();
    }

    @Override
    protected int getLightCoords(final float partialTick) {
        return FULL_BRIGHT;
    }
}
