// Stand-in for the game's ParticleTypes: the vanilla particles the mod makes or asks for.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType SNOWFLAKE = type("snowflake", 0.225F, 60);
    public static final SimpleParticleType SPLASH = type("splash", 0.06F, 20);
    public static final SimpleParticleType SMOKE = type("smoke", -0.01F, 20);
    public static final SimpleParticleType RAIN = type("rain", 0.06F, 8);
    public static final SimpleParticleType DRIPPING_WATER = type("dripping_water", 0.06F, 40);
    public static final SimpleParticleType FIREFLY = type("firefly", 0.0F, 100);
    public static final SimpleParticleType POOF = type("poof", 0.0F, 20);

    private ParticleTypes() {
    }

    private static SimpleParticleType type(final String name, final float gravity, final int lifetime) {
        // Types are not registered here, unlike the game, which registers each one in its particle
        // registry.
        return new SimpleParticleType(Identifier.withDefaultNamespace(name), gravity, lifetime);
    }
}
