// Stand-in for the game's atlas sprite: the square of the atlas a sprite covers, as texture coordinates.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0;
    private final float v0;
    private final float u1;
    private final float v1;

    public TextureAtlasSprite(final float u0, final float v0, final float u1, final float v1) {
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public float getU0() {
        return this.u0;
    }

    public float getV0() {
        return this.v0;
    }

    public float getU1() {
        return this.u1;
    }

    public float getV1() {
        return this.v1;
    }

    /// The u at a share of the sprite's width.
    public float getU(final float share) {
        return this.u0 + (this.u1 - this.u0) * share;
    }

    /// The v at a share of the sprite's height.
    public float getV(final float share) {
        return this.v0 + (this.v1 - this.v0) * share;
    }
}
