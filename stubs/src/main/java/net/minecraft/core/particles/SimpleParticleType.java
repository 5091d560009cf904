// Stand-in for the game's SimpleParticleType: a kind of particle asked for with nothing but its kind.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String name;

    public SimpleParticleType(final String name) {
        this.name = name;
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.name;
    }
}
