// Stand-in for the game's ParticleEngine: makes vanilla particles by kind, holds the particles alive in groups (quad
// particles and others), ticks them, drops the dead ones, and hands the quads of the live ones to a frame.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    private final QuadParticleGroup quads = new QuadParticleGroup();
    private final ParticleGroup<Particle> others = new ParticleGroup<>();
    private final List<Particle> added = new ArrayList<>();

    public void add(final Particle particle) {
        this.added.add(particle);
    }

    /// Makes a vanilla particle of the kind and adds it: a splash is a falling drop of water, other plain kinds a
    /// particle of their kind; null for a kind it doesn't make.
    @Nullable
    public Particle createParticle(final ParticleOptions options, final double x, final double y, final double z, final double xd,
            final double yd, final double zd) {
        if (!(options.getType() instanceof final SimpleParticleType type))
            return null;
        final ClientLevel level = Minecraft.getInstance().level;
        final Particle particle = type == ParticleTypes.SPLASH ? new WaterDropParticle(level, type, x, y, z, xd, yd, zd)
                : new TypedParticle(level, type, x, y, z, xd, yd, zd);
        add(particle);
        return particle;
    }

    public void tick() {
        for (final Particle particle : this.added)
            if (particle instanceof final SingleQuadParticle quad)
                this.quads.add(quad);
            else
                this.others.add(particle);
        this.added.clear();
        this.quads.tickParticles();
        this.others.tickParticles();
    }

    public void extract(final QuadParticleRenderState state, final Camera camera, final float partialTick) {
        this.quads.extractRenderState(state, camera, partialTick);
    }

    /// The particles alive, counted by class; vanilla ones by their kind.
    public Map<String, Integer> countByClass() {
        final Map<String, Integer> counts = new TreeMap<>();
        for (final Particle particle : Stream.concat(this.quads.getAll().stream(), this.others.getAll().stream()).toList())
            counts.merge(particle instanceof final TypedParticle typed ? typed.type().id().toString() : particle.getClass().getName(), 1, Integer::sum);
        return counts;
    }

    public void clearParticles() {
        this.quads.clear();
        this.others.clear();
        this.added.clear();
    }
}
