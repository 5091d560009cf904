// Stand-in for the game's ParticleTypes: the kinds of particle the mod asks for.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType RAIN = new SimpleParticleType("rain");
    public static final SimpleParticleType DRIPPING_WATER = new SimpleParticleType("dripping_water");

    private ParticleTypes() {
    }
}
