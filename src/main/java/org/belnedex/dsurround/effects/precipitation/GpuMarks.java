/*
 * Each public draw overload gets a packed record set from its source, passing the camera position,
 * and hands it to the private draw. That method reads the count and anchor under the record set's
 * lock and re-uploads the records through TexelBatches. It then rewrites one reused MarkInfo
 * uniform buffer with the anchor's offset from the camera and the style data, and issues a batched
 * draw. The uniform buffer is created on the first non-empty draw and released, together with the
 * record batches, by close.
 */
package org.belnedex.dsurround.effects.precipitation;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;

/**
 * Draws one kind of precipitation mark (snow flecks, window streaks or damp spots) on the GPU from the
 * packed per-mark records of its source, with a per-draw MarkInfo uniform block.
 */
public final class GpuMarks implements AutoCloseable {

    /**
     * The id goes into the fourth word of MarkInfo's second row; quads is passed as the last
     * argument of every batch draw, two for streaks and one for the other kinds.
     */
    public enum Kind {
        FLECKS("snow flecks", 1, 1),
        STREAKS("window streaks", 2, 2),
        SPOTS("damp spots", 3, 1);

        final String description;
        final int id;
        final int quads;

        Kind(final String description, final int id, final int quads) {
            this.description = description;
            this.id = id;
            this.quads = quads;
        }
    }

    /**
     * Marks per batch given to TexelBatches.
     */
    static final int BATCH_MARKS = 16384;

    // std140 MarkInfo block: four vec4 rows followed by the flake table.
    static final int INFO_SIZE;

    static {
        // Four header rows plus 80 flake rows make 84 vec4s of 16 bytes each in std140, so
        // INFO_SIZE is 1344 bytes.
        final var size = new Std140SizeCalculator()
                .putVec4()  // anchor offset + partial tick
                .putVec4()  // rain tint, kind
                .putVec4()  // snow scale, flake count, largest flake
                .putVec4(); // spot sprite UVs
        for (int i = 0; i < 80; i++) {
            size.putVec4(); // flakes
        }
        INFO_SIZE = size.get();
    }

    private final Kind kind;
    private final TexelBatches records;
    @Nullable
    private GpuBuffer info;

    public GpuMarks(final Kind kind) {
        this.kind = kind;
        // Batches hold PackedMarks.RECORD-sized records, BATCH_MARKS per batch, labelled with the
        // kind's description.
        this.records = new TexelBatches(kind.description, PackedMarks.RECORD, BATCH_MARKS);
    }

    /** @return the number of marks drawn. */
    public int draw(
            final SnowFlecks source,
            final RenderPipeline pipeline,
            final RenderTarget target,
            final Camera camera,
            final float tickDelta,
            final DropMeshes.Style style,
            final Consumer<RenderPass> setup) {
        // The three overloads differ only in source type; each packs at the current camera
        // position.
        final Vec3 viewPos = camera.position();
        return this.draw(source.packed(viewPos.x, viewPos.y, viewPos.z), pipeline, target, camera, tickDelta, style, setup);
    }

    /** @return the number of marks drawn. */
    public int draw(
            final WindowStreaks source,
            final RenderPipeline pipeline,
            final RenderTarget target,
            final Camera camera,
            final float tickDelta,
            final DropMeshes.Style style,
            final Consumer<RenderPass> setup) {
        final Vec3 viewPos = camera.position();
        return this.draw(source.packed(viewPos.x, viewPos.y, viewPos.z), pipeline, target, camera, tickDelta, style, setup);
    }

    /** @return the number of marks drawn. */
    public int draw(
            final DampSpots source,
            final RenderPipeline pipeline,
            final RenderTarget target,
            final Camera camera,
            final float tickDelta,
            final DropMeshes.Style style,
            final Consumer<RenderPass> setup) {
        final Vec3 viewPos = camera.position();
        return this.draw(source.packed(viewPos.x, viewPos.y, viewPos.z), pipeline, target, camera, tickDelta, style, setup);
    }

    private int draw(
            final PackedMarks packed,
            final RenderPipeline pipeline,
            final RenderTarget target,
            final Camera camera,
            final float tickDelta,
            final DropMeshes.Style style,
            final Consumer<RenderPass> setup) {
        final int count;
        final double anchorX;
        final double anchorY;
        final double anchorZ;
        // Count, anchor and the upload are read under the record set's lock so they form one
        // consistent snapshot. The values are copied to locals so the uniform packing and draw run
        // after the lock is released.
        synchronized (packed) {
            count = packed.count;
            anchorX = packed.anchorX;
            anchorY = packed.anchorY;
            anchorZ = packed.anchorZ;
            // An empty record set returns before any upload or buffer creation, so the uniform
            // buffer is never allocated while nothing is drawn.
            if (count == 0) {
                return 0;
            }
            // Only re-uploads when the packed records changed since the last draw.
            records.uploadIfChanged(packed.version, packed.data, 0, count);
        }

        final var viewPos = camera.position();
        // Subtracting in double before casting keeps precision far from the origin: anchor
        // 30000000.25 minus camera 30000000.0 gives 0.25 exactly, while casting each to float
        // first would lose the fraction.
        final var info = this.pack((float) (anchorX - viewPos.x), (float) (anchorY - viewPos.y), (float) (anchorZ - viewPos.z), tickDelta, style);
        // The caller's setup runs first and MarkInfo is bound after it, so this binding replaces
        // any MarkInfo the setup sets.
        records.draw(
                "Dynamic Surroundings " + this.kind.description + " (GPU)",
                pipeline,
                target,
                setup.andThen(pass -> pass.setUniform("MarkInfo", info)),
                "Marks",
                count,
                this.kind.quads);
        return count;
    }

    /**
     * Fills the MarkInfo uniform buffer, creating it on first use.
     */
    private GpuBuffer pack(
            final float offsetX,
            final float offsetY,
            final float offsetZ,
            final float tickDelta,
            final DropMeshes.Style style) {
        // One buffer is kept per instance and fully rewritten on every draw.
        var buffer = this.info;
        if (buffer == null) {
            this.info = buffer = RenderSystem.getDevice()
                    .createBuffer(
                            () -> "Dynamic Surroundings " + this.kind.description + " UBO",
                            GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST,
                            INFO_SIZE);
        }

        final var tint = style.rainColor();
        final var snowflakes = style.snowflakes();
        // No more flakes are described than GpuDrops.MAX_LOOKS, however many the style holds.
        final var flakesCount = Math.min(snowflakes.size(), GpuDrops.MAX_LOOKS);
        final var tile = style.spot();

        try (var stack = MemoryStack.stackPush()) {
            final var builder = Std140Builder.onStack(stack, INFO_SIZE)
                    .putVec4(offsetX, offsetY, offsetZ, tickDelta)
                    // row 1's fourth word is the kind
                    .putVec4(tint.red(), tint.green(), tint.blue(), this.kind.id)
                    .putVec4(style.scales().snow(), flakesCount, Math.max(1, style.largest()), 0F);
            if (tile != null) {
                builder.putVec4(tile.getU0(), tile.getV0(), tile.getU1(), tile.getV1());
            } else {
                // A zero row when the style has no spot sprite keeps the flake rows at a fixed
                // offset after the four header rows.
                builder.putVec4(0F, 0F, 0F, 0F);
            }
            GpuDrops.putFlakes(builder, snowflakes, flakesCount);
            // The builder's memory lives on the MemoryStack, so the write must happen inside this
            // block before the stack frame is popped.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), builder.get());
        }
        return buffer;
    }

    @Override
    public void close() {
        this.records.close();
        // Clearing the field makes a repeated close harmless; a later pack would create a new
        // buffer.
        if (this.info != null) {
            this.info.close();
            this.info = null;
        }
    }
}
