// Stand-in for the game's Monster: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Monster extends Mob implements Enemy {

    public Monster(final EntityType<?> type, final Level level) {
        super(type, level);
    }
}
