// Stand-in for the game's Mob: a living entity the level spawns, of any kind.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {

    public Mob(final EntityType<?> type, final Level level) {
        super(type, level);
    }
}
