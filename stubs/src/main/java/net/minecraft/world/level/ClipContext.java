// Stand-in for the game's ClipContext: a ray's two end points and which block and fluid shapes it meets.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(final Vec3 from, final Vec3 to, final Block block, final Fluid fluid, final Entity entity) {
        this(from, to, block, fluid, CollisionContext.of(entity));
    }

    public ClipContext(final Vec3 from, final Vec3 to, final Block block, final Fluid fluid, final CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() {
        return this.from;
    }

    public Vec3 getTo() {
        return this.to;
    }

    public VoxelShape getBlockShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return this.block == Block.COLLIDER ? state.getCollisionShape(level, pos, this.collisionContext) : state.getShape(level, pos);
    }

    public VoxelShape getFluidShape(final FluidState state, final BlockGetter level, final BlockPos pos) {
        return this.fluid.canPick(state) ? state.getShape(level, pos) : Shapes.empty();
    }

    /**
     * Which block shape the ray meets: the collision shape or the outline.
     */
    public enum Block {
        /**
         * Only two kinds here; the game's enum also has VISUAL and FALLDAMAGE_RESETTING.
         */
        COLLIDER, OUTLINE
    }

    /**
     * Which fluids the ray meets.
     */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(final FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                case WATER -> state.is(Fluids.WATER);
            };
        }
    }
}
