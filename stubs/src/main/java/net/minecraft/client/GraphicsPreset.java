// Stand-in for the game's graphics presets: the one the stand-in game draws with, by its saved name.
package net.minecraft.client;

public enum GraphicsPreset {
    FANCY("fancy");

    private final String serializedName;

    GraphicsPreset(final String serializedName) {
        this.serializedName = serializedName;
    }

    public String getSerializedName() {
        return this.serializedName;
    }
}
