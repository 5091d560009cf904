// Stand-in for the game's DimensionType: which sky a dimension draws, whether a ceiling closes it off and how high its
// logical space reaches.
package net.minecraft.world.level.dimension;

public record DimensionType(Skybox skybox, boolean hasCeiling, int logicalHeight) {
    /// The open sky of the overworld, the one dimension of the stand-in game.
    public static final DimensionType OVERWORLD = new DimensionType(Skybox.OVERWORLD, false, 384);

    public enum Skybox {
        OVERWORLD
    }
}
