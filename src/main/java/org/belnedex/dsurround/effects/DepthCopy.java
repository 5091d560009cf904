package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

/**
 * A copy of a render target's depth, for a pass that samples the scene's depth while it draws into that target.
 * The copy's texture is made on the first copy and remade when the target's size changes.
 */
public final class DepthCopy {

    private final String label;
    @Nullable
    private GpuTexture texture;
    @Nullable
    private GpuTextureView view;

    public DepthCopy(final String label) {
        this.label = label;
    }

    /** Copies {@code source}'s depth into this copy. */
    public void copyFrom(final RenderTarget source) {
        final var depth = source.getDepthTexture();
        if (depth == null)
            throw new IllegalStateException("Render target without depth for " + this.label);
        if (this.texture == null || this.texture.getWidth(0) != source.width || this.texture.getHeight(0) != source.height
                || this.texture.getFormat() != depth.getFormat()) {
            release();
            final var device = RenderSystem.getDevice();
            this.texture = device.createTexture(() -> this.label, GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                    depth.getFormat(), source.width, source.height, 1, 1);
            this.view = device.createTextureView(this.texture);
        }
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(depth, this.texture);
    }

    /** The copied depth, or null before the first copy. */
    @Nullable
    public GpuTextureView view() {
        return this.view;
    }

    private void release() {
        if (this.texture != null) {
            this.view.close();
            this.texture.close();
            this.texture = null;
            this.view = null;
        }
    }
}
