// Stand-in for the game's AbstractBoat: a boat on the water that keeps going the way it was set going, a step a tick.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractBoat extends Entity {
    private double stepX;
    private double stepZ;

    public AbstractBoat(final EntityType<? extends AbstractBoat> type, final Level level) {
        super(type, level);
    }

    /// Sets the boat going `dx`, `dz` blocks a tick.
    public void paddle(final double dx, final double dz) {
        this.stepX = dx;
        this.stepZ = dz;
    }

    @Override
    public void tick() {
        super.tick();
        setPos(getX() + this.stepX, getY(), getZ() + this.stepZ);
    }
}
