// Stand-in for the game's plain vanilla particles: one of a kind of particle made by the level, its sprite named by
// the kind, falling by the kind's gravity over the kind's lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.data.AtlasIds;

public class TypedParticle extends SingleQuadParticle {
    private final SimpleParticleType type;

    public TypedParticle(final ClientLevel level, final SimpleParticleType type, final double x, final double y, final double z, final double xd,
            final double yd, final double zd) {
        super(level, x, y, z, xd, yd, zd, Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.PARTICLES).getSprite(type.id()));
        this.type = type;
        this.gravity = type.gravity();
        this.lifetime = type.lifetime();
    }

    public SimpleParticleType type() {
        return this.type;
    }

    @Override
    public Layer getLayer() {
        return Layer.OPAQUE;
    }
}
