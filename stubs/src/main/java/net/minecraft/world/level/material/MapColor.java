// Stand-in for the game's map colours: none, and the two the mod names, each an RGB value.
package net.minecraft.world.level.material;

public final class MapColor {
    /// No colour.
    public static final MapColor NONE = new MapColor(0);
    /// Pale yellow sand.
    public static final MapColor SAND = new MapColor(0xE0D3A0);
    /// A warm orange.
    public static final MapColor COLOR_ORANGE = new MapColor(0xD2783A);

    public final int col;

    private MapColor(final int col) {
        this.col = col;
    }
}
