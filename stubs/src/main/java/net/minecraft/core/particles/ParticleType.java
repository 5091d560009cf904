// Stand-in for the game's ParticleType: a kind of particle.
package net.minecraft.core.particles;

public interface ParticleType<T extends ParticleOptions> {
}
