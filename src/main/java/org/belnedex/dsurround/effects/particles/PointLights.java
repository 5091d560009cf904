package org.belnedex.dsurround.effects.particles;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;

import org.joml.Vector3f;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.effects.MeshDraw;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.di.ContainerManager;

/**
 * Small coloured lights that particles cast for a frame: each is queued while the particles are drawn, then all are
 * drawn together, before the translucent particles, as glows that add their colour to the world around them.
 */
public final class PointLights {

    public static final RenderTimer RENDER_TIMER = new RenderTimer("Point lights");

    /** A light: a camera-facing quad as wide as its reach, its colour added where the scene depth lies within it. */
    public static final ModShader SHADER = new ModShader(RenderPipeline.builder()
            .withLocation(Constants.asId("pipeline/point_light"))
            .withVertexShader(Constants.asId("core/point_light"))
            .withFragmentShader(Constants.asId("core/point_light"))
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(SoftParticles.SOFT_DEPTH_LAYOUT)
            .withVertexBinding(0, DefaultVertexFormat.PARTICLE)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withColorTargetState(new ColorTargetState(new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE)))
            .build(), "point lights", "flames and fireflies will cast no light", Library.LOGGER);

    /** Full block and sky light: a light isn't lit by the world. */
    private static final int FULL_BRIGHT = 0xF000F0;

    /** One light: where it is, its colour, how strong and how far it reaches. */
    record Light(double x, double y, double z, float red, float green, float blue, float strength, float radius) {
    }

    private static final List<Light> LIGHTS = new ArrayList<>();
    private static final QuadWriter QUADS = new QuadWriter(QuadWriter.Format.PARTICLE);
    private static final MeshDraw DRAW = new MeshDraw("point lights");

    private PointLights() {
    }

    /** Queues a light for this frame. */
    public static void add(final double x, final double y, final double z, final float red, final float green, final float blue,
                           final float strength, final float radius) {
        LIGHTS.add(new Light(x, y, z, red, green, blue, strength, radius));
    }

    /** Whether flames cast light, as the flame jet options say. */
    public static boolean flameLightsOn() {
        return ContainerManager.resolve(Configuration.class).flameJetOptions.enableLight;
    }

    /** Whether firefly glows cast light, as the firefly options say. */
    public static boolean fireflyLightsOn() {
        return ContainerManager.resolve(Configuration.class).fireflyOptions.enableLight;
    }

    /**
     * Draws every queued light into {@code target} along {@code transforms} and clears the queue; nothing while the
     * shader is unusable or nothing is queued. The lights read the scene depth captured before them.
     */
    public static void draw(final RenderTarget target, final GpuBufferSlice transforms) {
        if (LIGHTS.isEmpty() || !SHADER.isUsable()) {
            LIGHTS.clear();
            return;
        }
        final var camera = Minecraft.getInstance().gameRenderer.mainCamera();
        final var eye = camera.position();
        QUADS.begin(LIGHTS.size());
        final Vector3f corner = new Vector3f();
        for (final Light light : LIGHTS) {
            final int color = QuadWriter.color(light.red(), light.green(), light.blue(), light.strength());
            final float x = (float) (light.x() - eye.x);
            final float y = (float) (light.y() - eye.y);
            final float z = (float) (light.z() - eye.z);
            // The corners of a square facing the camera, as wide as the light's reach each way.
            for (final float[] at : new float[][]{{-1, -1, 0, 1}, {-1, 1, 0, 0}, {1, 1, 1, 0}, {1, -1, 1, 1}}) {
                camera.rotation().transform(corner.set(at[0], at[1], 0).mul(light.radius()));
                QUADS.vertex(x + corner.x, y + corner.y, z + corner.z, at[2], at[3], color, FULL_BRIGHT);
            }
        }
        LIGHTS.clear();
        RENDER_TIMER.begin();
        SHADER.run(() -> DRAW.draw(QUADS, SHADER.pipeline(), target, transforms, SoftParticles::bindSoftDepth), () -> {
        });
        RENDER_TIMER.end();
    }

    /** Drops any light still queued, so the next frame does not draw stale lights. */
    public static void endFrame() {
        LIGHTS.clear();
    }
}
