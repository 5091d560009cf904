// Stand-in for the game's ArmorStand: a living entity that is only a stand; no kind of the stand-in game makes one.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {

    public ArmorStand(final EntityType<?> type, final Level level) {
        super(type, level);
    }
}
