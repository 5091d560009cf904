/*
 * Draws cloud geometry on the GPU through three pipelines that share one vertex shape, one shader
 * pair and one uniform block. render checks that all three shaders are usable, skips empty input,
 * and times a call to draw. draw re-uploads the vertex buffers only when the sections' version
 * changes, then fills the uniform block each call and issues the settled draws before the changing
 * draw in one render pass. The vertex and uniform buffers live in static fields that persist
 * across frames until release closes them and forces the next draw to upload again.
 */
package org.belnedex.dsurround.effects.clouds;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.lib.Library;

/**
 * On-GPU cloud rendering.
 * <p>
 * The geometry (24-byte vertices - position, uv, color) is CPU-written into vertex buffers only
 * when the sections change. Settled clouds get a depth prepass and are then blended over it;
 * changing clouds are drawn afterwards, depth-tested.
 */
public final class CloudRenderer {

    private static final String CLOUD_INFO = "DSCloudInfo";
    /** std140: 5 vec4 scalars (offset/time, color, geometry, 8 light powers), then 8 light x/y/z/reach. */
    private static final int CLOUD_INFO_SIZE = new Std140SizeCalculator()
            .putVec4().putVec4().putVec4().putVec4().putVec4().get()
            + 8 * 16;
    private static final BindGroupLayout CLOUD_INFO_LAYOUT = BindGroupLayout.builder()
            .withUniform(CLOUD_INFO, UniformType.UNIFORM_BUFFER)
            .build();
    private static final ColorTargetState NO_COLOR = new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 0);
    /**
     * Tests and writes depth; the prepass and the settled pass share it, while TEST_DEPTH keeps
     * the same comparison but leaves depth untouched for changing clouds.
     */
    private static final DepthStencilState WRITE_DEPTH = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
    private static final DepthStencilState TEST_DEPTH = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false);

    /** Depth prepass; draws nothing visible but writes the cloud surface's depth. */
    public static final ModShader DEPTH = new ModShader(pipeline("pipeline/clouds_depth")
            .withColorTargetState(NO_COLOR)
            .withDepthStencilState(WRITE_DEPTH)
            .build(), "clouds", "vanilla's clouds will be drawn", Library.LOGGER);

    /** Settled clouds, blended over their depth prepass. */
    public static final ModShader SETTLED = new ModShader(pipeline("pipeline/clouds")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
            .withDepthStencilState(WRITE_DEPTH)
            .build(), "clouds", "vanilla's clouds will be drawn", Library.LOGGER);

    /** Changing clouds; depth-tested without writing depth. */
    public static final ModShader CHANGING = new ModShader(pipeline("pipeline/clouds_changing")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
            .withDepthStencilState(TEST_DEPTH)
            .build(), "clouds", "vanilla's clouds will be drawn", Library.LOGGER);

    public static final List<ModShader> SHADERS = List.of(DEPTH, SETTLED, CHANGING);

    /** The whole rendering. */
    public static final RenderTimer RENDER_TIMER = new RenderTimer("Clouds");
    /** Building the field. */
    public static final RenderTimer FIELD_TIMER = new RenderTimer("- Field", true);

    private CloudRenderer() {
    }

    /**
     * Gives every pipeline the same shaders, bind group layouts, vertex format and quad topology,
     * so callers only add color and depth state before building.
     */
    private static RenderPipeline.Builder pipeline(String location) {
        return RenderPipeline.builder()
                .withLocation(Constants.asId(location))
                .withVertexShader(Constants.asId("core/clouds"))
                .withFragmentShader(Constants.asId("core/clouds"))
                .withBindGroupLayout(BindGroupLayouts.GLOBALS)
                .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withBindGroupLayout(BindGroupLayouts.FOG)
                .withBindGroupLayout(CLOUD_INFO_LAYOUT)
                .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                .withPrimitiveTopology(PrimitiveTopology.QUADS);
    }

    /**
     * All three shaders are needed because a single frame may run each of them; one unusable
     * shader makes render draw nothing.
     */
    public static boolean isUsable() {
        return DEPTH.isUsable() && SETTLED.isUsable() && CHANGING.isUsable();
    }

    private static final int EDGE_FADE_CELLS = 3;

    @Nullable
    private static GpuBuffer settled;
    @Nullable
    private static GpuBuffer changing;
    @Nullable
    private static GpuBuffer cloudInfo;

    /**
     * Version of the sections last uploaded; -1 forces the next draw to upload.
     */
    private static int uploadedVersion = -1;

    /**
     * Draws the sections: the settled clouds (depth prepass, then color), then the changing clouds.
     * Returns false if the shaders are not usable, in which case nothing was drawn.
     */
    public static boolean render(CloudSections sections, float offsetX, float offsetY, float offsetZ,
                                 float red, float green, float blue, double now,
                                 float edge, CloudLights lights) {
        if (!isUsable()) {
            return false;
        }
        // Empty sections count as success so the caller does not fall back to another renderer
        // just because there is nothing to draw.
        if (sections.settledVertices() + sections.changingVertices() == 0) {
            return true;
        }
        RENDER_TIMER.begin();
        try {
            // The timer ends in the finally block, so it stays balanced even if drawing throws.
            return SETTLED.run(() -> draw(sections, offsetX, offsetY, offsetZ, red, green, blue, now, edge, lights), () -> {
            });
        } finally {
            RENDER_TIMER.end();
        }
    }

    private static void draw(CloudSections sections, float camX, float camY, float camZ,
                             float red, float green, float blue, double time, float edge, CloudLights light) {
        // Comparing versions rather than contents means unchanged geometry costs no upload; after
        // release the -1 stored in uploadedVersion never matches, so both parts are uploaded
        // again.
        if (uploadedVersion != sections.version()) {
            settled = upload(settled, sections.settled(), sections.settledVertices(), "settled");
            changing = upload(changing, sections.changing(), sections.changingVertices(), "changing");
            uploadedVersion = sections.version();
        }
        // Quads have four vertices each, e.g. 1000 settled vertices give 250 quads and 1500
        // indices.
        final int settledQuads = sections.settledVertices() / 4;
        final int changingQuads = sections.changingVertices() / 4;
        // The uniform buffer is created lazily once and then rewritten in place each frame.
        if (cloudInfo == null) {
            // Usage: uniform | copy destination
            cloudInfo = RenderSystem.getDevice().createBuffer(() -> "Dynamic Surroundings clouds UBO",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, CLOUD_INFO_SIZE);
        }
        // The fade band ends 12 blocks inside the edge and spans 36 blocks
        final float shelfBottom = edge - 12f;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final Std140Builder info = Std140Builder.onStack(stack, CLOUD_INFO_SIZE)
                    .putVec4(camX, camY, camZ, (float) time)
                    .putVec4(red, green, blue, 20f)
                    .putVec4(shelfBottom - 36f, shelfBottom, 0f, 0f)
                    .putVec4(light.power(0), light.power(1), light.power(2), light.power(3))
                    .putVec4(light.power(4), light.power(5), light.power(6), light.power(7));
            // There are always eight light slots to match CLOUD_INFO_SIZE, so lights past count()
            // are padded with a zero position and reach 1 instead of being left unwritten.
            for (int i = 0; i < 8; i++) {
                if (i < light.count()) {
                    info.putVec4(light.x(i), light.y(i), light.z(i), light.reach(i));
                } else {
                    // Unused light slot.
                    info.putVec4(0f, 0f, 0f, 1f);
                }
            }
            // The block is copied to the GPU while the stack frame is still open, because the
            // builder's memory is freed when the try block exits.
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToBuffer(cloudInfo.slice(), info.get());
        }

        final Minecraft minecraft = Minecraft.getInstance();
        final RenderTarget target = minecraft.gameRenderer.mainRenderTarget();
        final GpuBufferSlice transforms = RenderSystem.getDynamicUniforms()
                .writeTransform(RenderSystem.getModelViewMatrixCopy());
        final RenderSystem.AutoStorageIndexBuffer indices =
                RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        // One index buffer sized for the larger part serves both parts, since each draw uses only
        // its first 6 × quads indices.
        final GpuBuffer indexBuffer = indices.getBuffer(6 * Math.max(settledQuads, changingQuads));
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Dynamic Surroundings clouds",
                target.getColorTextureView(), Optional.empty(),
                target.getDepthTextureView(), OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setUniform(CLOUD_INFO, cloudInfo);
            pass.setIndexBuffer(indexBuffer, indices.type());
            // The null checks cover a part that has never had vertices, since upload keeps the
            // previous buffer, or null, when a count is zero.
            if (settledQuads > 0 && settled != null) {
                pass.setVertexBuffer(0, settled.slice());
                // Depth prepass first.
                pass.setPipeline(RenderSystem.getCompiledPipeline(DEPTH.pipeline()));
                // The same quads are drawn twice: the first pass records depth, and the second
                // blends color where that depth comparison passes.
                pass.drawIndexed(6 * settledQuads, 1, 0, 0, 0);
                // Then blend the colors over.
                pass.setPipeline(RenderSystem.getCompiledPipeline(SETTLED.pipeline()));
                pass.drawIndexed(6 * settledQuads, 1, 0, 0, 0);
            }
            // Changing clouds come after the settled ones so they are tested against the settled
            // depth without altering it.
            if (changingQuads > 0 && changing != null) {
                pass.setVertexBuffer(0, changing.slice());
                pass.setPipeline(RenderSystem.getCompiledPipeline(CHANGING.pipeline()));
                pass.drawIndexed(6 * changingQuads, 1, 0, 0, 0);
            }
        }
        // The timer counts quads, not vertices or indices.
        RENDER_TIMER.count(settledQuads + changingQuads);
    }

    /**
     * Uploads over-allocated by half so the buffer is only recreated when the vertex data outgrows
     * it; only the first {@code bytes} are written.
     */
    @Nullable
    private static GpuBuffer upload(@Nullable GpuBuffer buffer, ByteBuffer vertices, int verticesCount, String part) {
        // Nothing to upload; keep the existing buffer.
        if (verticesCount ==0) {
            // Returning the old buffer keeps stale bytes in it, but draw derives the quad count
            // from the sections and skips the part, so those bytes are not drawn.
            return buffer;
        }
        // Each vertex is 24 bytes, e.g. 1000 vertices need 24000 bytes; a new buffer then gets
        // 36000, so later uploads of up to 1500 vertices reuse it.
        final int bytes = verticesCount * 24;
        final GpuDevice device = RenderSystem.getDevice();
        if (buffer == null || buffer.size() < bytes) {
            if (buffer != null) {
                // The old buffer is closed before being replaced so its GPU memory is not leaked.
                buffer.close();
            }
            // Usage: vertex | copy destination
            buffer = device.createBuffer(() -> "Dynamic Surroundings clouds, " + part,
                    GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, bytes + bytes / 2);
        }
        // A duplicate is limited so only the bytes for this vertex count are sent, starting at the
        // source's current position; the caller's own position and limit stay unchanged.
        device.createCommandEncoder().writeToBuffer(buffer.slice(),
                vertices.duplicate().limit(vertices.position() + bytes));
        return buffer;
    }

    /**
     * Closes every GPU buffer and clears the fields, so the next draw recreates the uniform buffer
     * and re-uploads both vertex parts.
     */
    public static void release() {
        if (settled != null) {
            settled.close();
            settled = null;
        }
        if (changing != null) {
            changing.close();
            changing = null;
        }
        if (cloudInfo != null) {
            cloudInfo.close();
            cloudInfo = null;
        }
        uploadedVersion = -1;
    }
}
