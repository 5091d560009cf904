// Stand-in for the game's LivingEntity: the base of mobs and players.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {

    protected LivingEntity(final Level level, final float eyeHeight) {
        super(level, eyeHeight);
    }
}
