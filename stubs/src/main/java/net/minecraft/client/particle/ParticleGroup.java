// Stand-in for the game's particle groups: the particles of one kind alive, ticked together, the dead dropped.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleGroup<P extends Particle> {
    protected final List<P> particles = new ArrayList<>();

    public void add(final P particle) {
        this.particles.add(particle);
    }

    public void tickParticles() {
        for (final P particle : this.particles)
            particle.tick();
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    public List<P> getAll() {
        return this.particles;
    }

    public void clear() {
        this.particles.clear();
    }
}
