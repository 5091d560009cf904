// Stand-in for the game's BlockState: a block in place with its property values; each stand-in block has a single state.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<BooleanProperty, Boolean> values;

    public BlockState(final Block block) {
        this(block, Map.of());
    }

    public BlockState(final Block block, final Map<BooleanProperty, Boolean> values) {
        this.block = block;
        this.values = values;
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

    /**
     * The value of a property this state has; throws for one it doesn't have.
     */
    public boolean getValue(final BooleanProperty property) {
        final Boolean value = this.values.get(property);
        if (value == null)
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this.block);
        return value;
    }

    public SoundType getSoundType() {
        return this.block.properties().soundType();
    }

    /// The block light it gives, 0 to 15.
    public int getLightEmission() {
        return this.block.properties().lightEmission();
    }

    public boolean isAir() {
        return this.block.properties().isAir();
    }

    /// Whether the block is a fluid's own block, such as water or lava.
    public boolean liquid() {
        return !getFluidState().isEmpty();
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

    /// Whether the block stands firm: it stops entities.
    public boolean isSolid() {
        return blocksMotion();
    }

    public MapColor getMapColor(final BlockGetter level, final BlockPos pos) {
        return this.block.properties().mapColor();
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

    /// Whether its collision shape covers the whole face on that side.
    public boolean isFaceSturdy(final BlockGetter level, final BlockPos pos, final Direction side) {
        final VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty())
            return false;
        final var axis = side.getAxis();
        final boolean reaches = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? shape.max(axis) >= 1.0 : shape.min(axis) <= 0.0;
        for (final var across : Direction.Axis.values())
            if (across != axis && (shape.min(across) > 0.0 || shape.max(across) < 1.0))
                return false;
        return reaches;
    }

    @Override
    public String toString() {
        return this.block.toString();
    }
}
