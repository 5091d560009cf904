// Stand-in for the game's SimpleParticleType: a kind of particle with no options, known by its id; how it falls and
// how long it lives.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record SimpleParticleType(Identifier id, float gravity, int lifetime) implements ParticleOptions, ParticleType<SimpleParticleType> {
    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
