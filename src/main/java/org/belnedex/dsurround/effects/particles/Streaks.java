package org.belnedex.dsurround.effects.particles;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;
import org.belnedex.dsurround.effects.MeshDraw;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.effects.RenderFailSafe;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.lib.Library;

/**
 * Thin streaked billboards for sparks and droplets. Each is one quad stretched head-to-tail along
 * its velocity, full strength at the head and transparent at the tail, so it reads as a flung
 * object instead of a ball. Streaks are queued during the frame and drawn together in one pass.
 */
public final class Streaks {

    public static final RenderTimer RENDER_TIMER = new RenderTimer("Streaks");

    private static final QuadWriter QUADS =
            new QuadWriter(QuadWriter.Format.PARTICLE);

    private static final MeshDraw COLOR_DRAW =
            new MeshDraw("streaks");

    private static final RenderFailSafe FAIL_SAFE =
            new RenderFailSafe("spark and droplet streaks", Library.LOGGER);

    /**
     * Collects streaks until {@link #draw}; cleared by {@link #endFrame}, so a broken frame
     * cannot carry last frame's streaks into this one.
     */
    private static boolean begun;

    private Streaks() {
    }

    /**
     * Queues one streak for this frame. Both ends are drawn camera-relative, and a segment with no
     * width across the view falls back to the camera's left vector for its blade, so a particle
     * flying at the lens still shows itself. {@code coreAlpha} is the head's alpha; the tail is clear.
     */
    static void add(Camera camera, float partialTickTime,
                    double xPrev, double yPrev, double zPrev,
                    double xNow, double yNow, double zNow,
                    float stretch, float halfWidth,
                    float[] rgb, float coreAlpha, int light,
                    float u0, float u1, float v0, float v1) {

        if (!begun) {
            // The first streak of a frame opens a fresh batch; later ones append to it.
            QUADS.begin(64);
            begun = true;
        }

        Vec3 camPos = camera.position();
        float headX = (float) (Mth.lerp(partialTickTime, xPrev, xNow) - camPos.x);
        float headY = (float) (Mth.lerp(partialTickTime, yPrev, yNow) - camPos.y);
        float headZ = (float) (Mth.lerp(partialTickTime, zPrev, zNow) - camPos.z);
        // The tail trails the head by one tick's movement times stretch: a spark that moved 0.2
        // blocks with stretch 2 is 0.4 blocks long.
        float tailX = headX - (float) (xNow - xPrev) * stretch;
        float tailY = headY - (float) (yNow - yPrev) * stretch;
        float tailZ = headZ - (float) (zNow - zPrev) * stretch;

        // Side vector: the streak direction crossed with the view ray to the head.
        float sx = (headY - tailY) * headZ - (headZ - tailZ) * headY;
        float sy = (headZ - tailZ) * headX - (headX - tailX) * headZ;
        float sz = (headX - tailX) * headY - (headY - tailY) * headX;

        float lenSq = sx * sx + sy * sy + sz * sz;
        // The cross product vanishes when the streak has no length or lies along the view ray to
        // the head.
        if (lenSq < 1.0e-10F) {
            Vector3fc left = camera.leftVector();
            sx = left.x();
            sy = left.y();
            sz = left.z();
            // Set to 1 so the left vector is scaled by halfWidth alone.
            lenSq = 1.0F;
        }
        // Normalizes the side vector to halfWidth, so the streak is 2 * halfWidth wide.
        float scale = halfWidth * Mth.invSqrt(lenSq);
        sx *= scale;
        sy *= scale;
        sz *= scale;

        int head = QuadWriter.color(rgb[0], rgb[1], rgb[2], coreAlpha);
        int tail = QuadWriter.color(rgb[0], rgb[1], rgb[2], 0.0F);
        // Head vertices carry v1 and the core alpha, tail vertices v0 and zero alpha; u0 and u1
        // mark the two sides.
        QUADS.vertex(headX + sx, headY + sy, headZ + sz, u0, v1, head, light);
        QUADS.vertex(tailX + sx, tailY + sy, tailZ + sz, u0, v0, tail, light);
        QUADS.vertex(tailX - sx, tailY - sy, tailZ - sz, u1, v0, tail, light);
        QUADS.vertex(headX - sx, headY - sy, headZ - sz, u1, v1, head, light);
    }

    /**
     * Draws every queued streak and clears the queue. A no-op with nothing queued.
     */
    public static void draw(RenderTarget target, GpuBufferSlice transforms) {
        if (!begun) {
            return;
        }
        // Cleared before the empty check, so an empty batch still resets for the next frame.
        begun = false;
        if (QUADS.vertexCount() == 0) {
            return;
        }

        RenderPipeline pipeline = SoftParticles.choosePipeline(SoftParticles.FLAME.pipeline());

        Minecraft mc = Minecraft.getInstance();
        AbstractTexture particles = mc.getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES);
        GpuTextureView lightmap = mc.gameRenderer.lightmap();
        GpuSampler lightSampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);

        RENDER_TIMER.begin();
        // The second action is empty, so nothing is drawn in place of the streaks.
        FAIL_SAFE.run(
                () -> COLOR_DRAW.draw(QUADS, pipeline, target, transforms, pass -> {
                    pass.setUniform("Sampler0", particles.getTextureView(), particles.getSampler());
                    pass.setUniform("Sampler2", lightmap, lightSampler);
                    SoftParticles.bind(pass, pipeline);
                }),
                () -> {
                });
        RENDER_TIMER.end();
    }

    /** Drops anything still queued, so the next frame does not draw stale streaks. */
    public static void endFrame() {
        // The next add() then calls begin again instead of appending to the old batch.
        begun = false;
    }
}
