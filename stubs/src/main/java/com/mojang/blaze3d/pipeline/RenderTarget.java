// Stand-in for the game's render target: a colour texture and, when asked for, a depth texture of one size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public abstract class RenderTarget {
    private static final int USAGE = GpuTexture.USAGE_COPY_SRC | GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING
            | GpuTexture.USAGE_RENDER_ATTACHMENT;

    public int width;
    public int height;
    protected final String label;
    private final GpuFormat colorFormat;
    private final @Nullable GpuFormat depthFormat;
    private @Nullable GpuTexture colorTexture;
    private @Nullable GpuTextureView colorTextureView;
    private @Nullable GpuTexture depthTexture;
    private @Nullable GpuTextureView depthTextureView;

    protected RenderTarget(final String label, final GpuFormat colorFormat, final @Nullable GpuFormat depthFormat) {
        this.label = label;
        this.colorFormat = colorFormat;
        this.depthFormat = depthFormat;
    }

    protected void createBuffers(final int width, final int height) {
        final var device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        this.colorTexture = device.createTexture(() -> this.label + " / Color", USAGE, this.colorFormat, width, height, 1, 1);
        this.colorTextureView = device.createTextureView(this.colorTexture);
        if (this.depthFormat != null) {
            this.depthTexture = device.createTexture(() -> this.label + " / Depth", USAGE, this.depthFormat, width, height, 1, 1);
            this.depthTextureView = device.createTextureView(this.depthTexture);
        }
    }

    public void resize(final int width, final int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void destroyBuffers() {
        if (this.colorTexture != null) {
            this.colorTextureView.close();
            this.colorTexture.close();
            this.colorTexture = null;
            this.colorTextureView = null;
        }
        if (this.depthTexture != null) {
            this.depthTextureView.close();
            this.depthTexture.close();
            this.depthTexture = null;
            this.depthTextureView = null;
        }
    }

    public @Nullable GpuTexture getColorTexture() {
        return this.colorTexture;
    }

    public @Nullable GpuTextureView getColorTextureView() {
        return this.colorTextureView;
    }

    public @Nullable GpuTexture getDepthTexture() {
        return this.depthTexture;
    }

    public @Nullable GpuTextureView getDepthTextureView() {
        return this.depthTextureView;
    }
}
