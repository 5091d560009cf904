// Stand-in for the game's Fluids: no fluid, water and lava.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(0);
    public static final Fluid WATER = new Fluid(FluidState.AMOUNT_FULL);
    public static final Fluid LAVA = new Fluid(FluidState.AMOUNT_FULL);

    private Fluids() {
    }
}
