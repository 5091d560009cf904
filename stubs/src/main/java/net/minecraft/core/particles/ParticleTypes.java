// Stand-in for the game's ParticleTypes: the vanilla particles the mod makes.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType(Identifier.withDefaultNamespace("snowflake"), 0.225F, 60);
    public static final SimpleParticleType SPLASH = new SimpleParticleType(Identifier.withDefaultNamespace("splash"), 0.06F, 20);

    private ParticleTypes() {
    }
}
