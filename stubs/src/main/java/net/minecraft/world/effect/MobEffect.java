// Stand-in for the game's MobEffect: an effect of a colour, whose particles carry that colour.
package net.minecraft.world.effect;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class MobEffect {
    /// The type of effect particles.
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = new ParticleType<>() {
    };

    private final int color;

    public MobEffect(final int color) {
        this.color = color;
    }

    public ParticleOptions createParticleOptions(final MobEffectInstance instance) {
        return ColorParticleOption.create(ENTITY_EFFECT, this.color);
    }
}
