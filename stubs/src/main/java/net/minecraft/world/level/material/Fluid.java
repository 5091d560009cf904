// Stand-in for the game's Fluid: a kind of fluid (water, lava, or none) with its source state.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    public Fluid(final int sourceAmount) {
        this.defaultState = new FluidState(this, sourceAmount);
    }

    /**
     * The source state; for the empty fluid, the empty state.
     */
    public final FluidState defaultFluidState() {
        return this.defaultState;
    }
}
