// Stand-in for the game's DimensionType: whether a dimension has a ceiling and how high its logical space reaches.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling, int logicalHeight) {
}
