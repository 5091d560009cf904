// Stand-in for the game's Player: a living entity with a player's eye height.
package net.minecraft.world.entity.player;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final float STANDING_EYE_HEIGHT = 1.62F;

    protected Player(final Level level) {
        super(level, STANDING_EYE_HEIGHT);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }
}
