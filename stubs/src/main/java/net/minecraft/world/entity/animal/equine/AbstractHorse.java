// Stand-in for the game's AbstractHorse: the base of horses and their kin.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Mob {

    protected AbstractHorse(final EntityType<?> type, final Level level) {
        super(type, level);
    }
}
