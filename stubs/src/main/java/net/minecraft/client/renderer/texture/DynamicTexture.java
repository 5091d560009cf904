// Stand-in for the game's DynamicTexture: an image held in memory with a device texture of its size.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;
    private final GpuTexture texture;
    private final GpuTextureView textureView;

    public DynamicTexture(final Supplier<String> label, final NativeImage pixels) {
        this.pixels = pixels;
        // Nothing is written into the texture until upload is called, unlike the game's
        // DynamicTexture, which uploads the image when it is made.
        this.texture = RenderSystem.getDevice().createTexture(label, GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                GpuFormat.RGBA8_UNORM, pixels.getWidth(), pixels.getHeight(), 1, 1);
        this.textureView = RenderSystem.getDevice().createTextureView(this.texture);
    }

    /// Writes the image into the texture.
    public void upload() {
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(this.texture, this.pixels, 0, 0, 0, 0);
    }

    public GpuTextureView getTextureView() {
        return this.textureView;
    }

    @Override
    public void close() {
        this.pixels.close();
        this.textureView.close();
        this.texture.close();
    }
}
