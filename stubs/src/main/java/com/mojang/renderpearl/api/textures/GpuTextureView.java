// Stand-in for the render device's texture view: the texture a pass draws into or samples.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(final GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return this.texture;
    }

    public boolean isClosed() {
        return this.closed || this.texture.isClosed();
    }

    @Override
    public void close() {
        this.closed = true;
    }
}
