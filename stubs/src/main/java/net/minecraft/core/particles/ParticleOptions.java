// Stand-in for the game's ParticleOptions: what a particle is asked for with, by its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
