// Stand-in for the game's AbstractTexture: a device texture of a size, and the sampler passes read it with.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView textureView;

    protected AbstractTexture(final String label, final int width, final int height) {
        final var device = RenderSystem.getDevice();
        this.textureView = device.createTextureView(device.createTexture(() -> label, GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                GpuFormat.RGBA8_UNORM, width, height, 1, 1));
    }

    public GpuTextureView getTextureView() {
        return this.textureView;
    }

    public GpuSampler getSampler() {
        return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }
}
