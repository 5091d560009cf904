// Stand-in for the game's MobEffectInstance: an effect as a mob has it.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public MobEffectInstance(final Holder<MobEffect> effect) {
    }
}
