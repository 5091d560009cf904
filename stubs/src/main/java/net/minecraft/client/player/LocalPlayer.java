// Stand-in for the game's LocalPlayer: the player this client controls, in its client level. It stands on the block
// under its feet, and a step it is given is taken on its next tick, as the player's input moves it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private double stepX;
    private double stepZ;

    public LocalPlayer(final ClientLevel level) {
        super(level);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    /// The step the next tick takes.
    public void step(final double dx, final double dz) {
        this.stepX = dx;
        this.stepZ = dz;
    }

    @Override
    public void tick() {
        super.tick();
        move(this.stepX, this.stepZ);
        this.stepX = 0.0;
        this.stepZ = 0.0;
        final BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
        this.onGround = !level().getBlockState(below).getCollisionShape(level(), below).isEmpty();
    }
}
