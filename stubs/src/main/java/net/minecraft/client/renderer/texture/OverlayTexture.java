// Stand-in for the game's OverlayTexture: the packed overlay coordinates of a model drawn without a tint.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
