// Stand-in for the game's BlockState: a block in place; each stand-in block has a single state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(final Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean is(final Block block) {
        return this.block == block;
    }

    public boolean is(final TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, this.block);
    }

    public boolean isAir() {
        return this.block.properties().isAir();
    }

    public FluidState getFluidState() {
        return this.block.properties().fluid().defaultFluidState();
    }

    /**
     * Whether entities are stopped by this block: it has a collision shape.
     */
    public boolean blocksMotion() {
        return this.block.properties().hasCollision() && !this.block.properties().shape().isEmpty();
    }

    public VoxelShape getShape(final BlockGetter level, final BlockPos pos) {
        return this.block.properties().shape();
    }

    public VoxelShape getCollisionShape(final BlockGetter level, final BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return this.block.properties().hasCollision() ? this.block.properties().shape() : Shapes.empty();
    }

    @Override
    public String toString() {
        return this.block.toString();
    }
}
