// Stand-in for the render device: makes buffers, textures, encoders and query pools, and compiles a pipeline when
// both its shader sources exist as resources (assets/<namespace>/shaders/<path>.vsh and .fsh, where the game keeps
// them).
package com.mojang.renderpearl.api.device;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.GpuQueryPool;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.resources.Identifier;

public final class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();
    private final DeviceInfo info = new DeviceInfo("Stand-in device", "dsurround", DeviceType.CPU, "stand-in", "Frame log", 1.0F);
    private final Map<RenderPipeline, CompiledRenderPipeline> compiled = new ConcurrentHashMap<>();

    public GpuBuffer createBuffer(final Supplier<String> label, final int usage, final long size) {
        return new GpuBuffer(label, usage, size);
    }

    public GpuTexture createTexture(final Supplier<String> label, final int usage, final GpuFormat format, final int width, final int height,
            final int depthOrLayers, final int mipLevels) {
        return new GpuTexture(label, usage, format, width, height, mipLevels);
    }

    public GpuTextureView createTextureView(final GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() {
        return this.encoder;
    }

    public DeviceInfo getDeviceInfo() {
        return this.info;
    }

    public GpuQueryPool createTimestampQueryPool(final int size) {
        return new GpuQueryPool(size);
    }

    /// Compiles `pipeline` once; later calls give the same result.
    public CompiledRenderPipeline precompilePipeline(final RenderPipeline pipeline) {
        return this.compiled.computeIfAbsent(pipeline, GpuDevice::compile);
    }

    private static CompiledRenderPipeline compile(final RenderPipeline pipeline) {
        for (final var source : new String[]{source(pipeline.getVertexShader(), "vsh"), source(pipeline.getFragmentShader(), "fsh")})
            if (GpuDevice.class.getClassLoader().getResource(source) == null)
                return new CompiledRenderPipeline(pipeline, Optional.of("no shader source " + source));
        return new CompiledRenderPipeline(pipeline, Optional.empty());
    }

    private static String source(final Identifier shader, final String kind) {
        return "assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + "." + kind;
    }
}
