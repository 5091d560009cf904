// Stand-in for the game's Horse.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's Horse, this one has no coat variant or markings.
 */
public class Horse extends AbstractHorse {

    public Horse(final EntityType<?> type, final Level level) {
        super(type, level);
    }
}
