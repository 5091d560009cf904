// Stand-in for the game's FluidState: a fluid in place with its amount (8 for a source) and surface height.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FluidState {
    public static final int AMOUNT_FULL = 8;

    private final Fluid type;
    private final int amount;

    FluidState(final Fluid type, final int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() {
        return this.type;
    }

    public boolean isEmpty() {
        return this.amount == 0;
    }

    public boolean isSource() {
        return this.amount == AMOUNT_FULL;
    }

    public boolean is(final Fluid fluid) {
        return this.type == fluid;
    }

    public boolean is(final TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.isInTag(tag, this.type);
    }

    /**
     * The surface height within the block by amount alone: amount / 9.
     */
    public float getOwnHeight() {
        return this.amount / 9.0F;
    }

    /**
     * The surface height within the block: full when the same fluid lies above, else the own height.
     */
    public float getHeight(final BlockGetter level, final BlockPos pos) {
        return !isEmpty() && level.getFluidState(pos.above()).is(this.type) ? 1.0F : getOwnHeight();
    }

    public VoxelShape getShape(final BlockGetter level, final BlockPos pos) {
        return Shapes.box(0.0, 0.0, 0.0, 1.0, getHeight(level, pos), 1.0);
    }

    @Override
    public String toString() {
        return "FluidState{" + (this.type == Fluids.WATER ? "water" : this.type == Fluids.LAVA ? "lava" : "empty") + ", " + this.amount + "}";
    }
}
