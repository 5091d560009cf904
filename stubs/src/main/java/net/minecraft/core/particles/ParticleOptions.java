// Stand-in for the game's ParticleOptions: what kind of particle to make.
package net.minecraft.core.particles;

public interface ParticleOptions {
    SimpleParticleType getType();
}
