// Stand-in for the game's Block: a kind of block with its shape, collision, air flag, fluid, sound type, the light it
// gives and one state.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final Properties properties;
    private BlockState defaultState;

    public Block(final Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this);
    }

    /**
     * A box shape in sixteenths of a block, as block shapes are written.
     */
    public static VoxelShape box(final double minX, final double minY, final double minZ, final double maxX, final double maxY, final double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /**
     * Replaces the default state, for blocks whose one state carries property values.
     */
    protected final void registerDefaultState(final BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return this.defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return new StateDefinition<>(List.of(this.defaultState));
    }

    public final Properties properties() {
        return this.properties;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /**
     * How a block behaves: a full cube that collides unless told otherwise.
     */
    public static final class Properties {
        private VoxelShape shape = Shapes.block();
        private boolean hasCollision = true;
        private boolean isAir;
        private Fluid fluid = Fluids.EMPTY;
        private SoundType soundType = SoundType.STONE;
        private int lightEmission;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties shape(final VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            this.shape = Shapes.empty();
            return noCollision();
        }

        public Properties liquid(final Fluid fluid) {
            this.fluid = fluid;
            this.shape = Shapes.empty();
            return noCollision();
        }

        public Properties sound(final SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        /// The block light the block gives, 0 to 15.
        public Properties lightLevel(final int lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public VoxelShape shape() {
            return this.shape;
        }

        public boolean hasCollision() {
            return this.hasCollision;
        }

        public boolean isAir() {
            return this.isAir;
        }

        public Fluid fluid() {
            return this.fluid;
        }

        public SoundType soundType() {
            return this.soundType;
        }

        public int lightEmission() {
            return this.lightEmission;
        }
    }
}
