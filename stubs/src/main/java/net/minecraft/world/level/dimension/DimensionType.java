// Stand-in for the game's DimensionType: which sky a dimension draws and whether a ceiling closes it off.
package net.minecraft.world.level.dimension;

public record DimensionType(Skybox skybox, boolean hasCeiling) {
    /// The open sky of the overworld, the one dimension of the stand-in game.
    public static final DimensionType OVERWORLD = new DimensionType(Skybox.OVERWORLD, false);

    public enum Skybox {
        OVERWORLD
    }
}
