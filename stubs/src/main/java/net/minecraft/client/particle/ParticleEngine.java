// Stand-in for the game's ParticleEngine: holds the particles alive, ticks them, drops the dead ones, and hands the
// quads of the live ones to a frame.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> added = new ArrayList<>();

    public void add(final Particle particle) {
        this.added.add(particle);
    }

    public void tick() {
        this.particles.addAll(this.added);
        this.added.clear();
        this.particles.forEach(Particle::tick);
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    public void extract(final QuadParticleRenderState state, final Camera camera, final float partialTick) {
        for (final Particle particle : this.particles)
            if (particle instanceof final SingleQuadParticle quad)
                quad.extract(state, camera, partialTick);
    }

    /// The particles alive, counted by class; vanilla ones by their kind.
    public Map<String, Integer> countByClass() {
        final Map<String, Integer> counts = new TreeMap<>();
        for (final Particle particle : this.particles)
            counts.merge(particle instanceof final TypedParticle typed ? typed.type().id().toString() : particle.getClass().getName(), 1, Integer::sum);
        return counts;
    }

    public void clearParticles() {
        this.particles.clear();
        this.added.clear();
    }
}
