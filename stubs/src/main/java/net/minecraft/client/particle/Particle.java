// Stand-in for the game's Particle: a point that moves by its speed, falls by its gravity, slows by its friction,
// stops on the blocks it meets when it has physics, and dies when its lifetime is over.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean hasPhysics = true;
    /// Whether the last step down was stopped by a block.
    protected boolean onGround;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    private boolean removed;

    protected Particle(final ClientLevel level, final double x, final double y, final double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // 4 to 40 ticks, most of them short.
        this.lifetime = (int) (4.0F / (level.getRandom().nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd, final double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        this.yd -= 0.04 * this.gravity;
        move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
    }

    /// Moves by the step; with physics, a step into a block that has a collision shape stops there.
    public void move(final double dx, final double dy, final double dz) {
        if (this.hasPhysics) {
            final var pos = BlockPos.containing(this.x + dx, this.y + dy, this.z + dz);
            if (!this.level.getBlockState(pos).getCollisionShape(this.level, pos).isEmpty()) {
                this.onGround = dy < 0;
                this.xd = 0;
                this.yd = 0;
                this.zd = 0;
                return;
            }
        }
        this.onGround = false;
        setPos(this.x + dx, this.y + dy, this.z + dz);
    }

    public void setPos(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    /// The packed light where the particle is: full sky light in the open, none under cover; no block gives light.
    protected int getLightCoords(final float partialTick) {
        final var pos = BlockPos.containing(this.x, this.y, this.z);
        return (pos.getY() >= this.level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0) << 20;
    }
}
