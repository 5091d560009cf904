/*
 * Draws ground fog over a finished frame in three screen passes that must run in order. The march
 * writes haze into a reduced colour target and per-texel distances into a matching R32 target. The
 * smoothing pass reads both and writes a second reduced target, and the composite blends that
 * result over the full-size scene. A per-column height grid and a noise texture are kept in static
 * fields across frames. A uniform block is rewritten once per frame and bound to all three passes.
 */
package org.belnedex.dsurround.effects.groundfog;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.commands.RenderPassDescriptor;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;
import org.belnedex.dsurround.config.GroundFogQuality;
import org.belnedex.dsurround.effects.FrameBlock;
import org.belnedex.dsurround.effects.LevelProjection;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.NoiseTexture;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.effects.ScreenPasses;
import org.belnedex.dsurround.effects.particles.SoftParticles;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.Library;

/**
 * Renders the ground fog volume as screen passes over the finished scene: a
 * reduced-resolution march, a smoothing pass, and a blended composite back onto
 * the target.
 */
public final class GroundFogVolume {

    private static final String INFO = "GroundFogInfo";
    private static final String SCREEN_VERTEX = "core/ground_fog_screen";
    private static final String DEPTH_SAMPLER = "DepthSampler";
    private static final String FOG_GRID = "FogGrid";
    private static final String NOISE_SAMPLER = "NoiseSampler";
    private static final String MIST_SAMPLER = "MistSampler";
    private static final String DISTANCE_SAMPLER = "DistanceSampler";

    /**
     * The uniform names in each layout must match the keys the matching pass passes to setUniform
     * in draw, or the binding will not line up with the shader.
     */
    private static final BindGroupLayout MARCH_LAYOUT = BindGroupLayout.builder()
            .withUniform(INFO, UniformType.UNIFORM_BUFFER)
            .withUniform(DEPTH_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(FOG_GRID, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(NOISE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    private static final BindGroupLayout SMOOTH_LAYOUT = BindGroupLayout.builder()
            .withUniform(INFO, UniformType.UNIFORM_BUFFER)
            .withUniform(MIST_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(DISTANCE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    private static final BindGroupLayout COMPOSITE_LAYOUT = BindGroupLayout.builder()
            .withUniform(INFO, UniformType.UNIFORM_BUFFER)
            .withUniform(MIST_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(DEPTH_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform(DISTANCE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /**
     * Only the first channel matters for the R32 distance target, so texels the march leaves
     * unwritten keep a distance of 1.0e6 rather than 0.
     */
    private static final Vector4f CLEAR_DISTANCE = new Vector4f(1.0e6F, 0.0F, 0.0F, 0.0F);
    /**
     * Zero colour and zero alpha, so under the composite's premultiplied blend an untouched
     * reduced texel adds nothing to the scene.
     */
    private static final Vector4f CLEAR = new Vector4f(0.0F, 0.0F, 0.0F, 0.0F);
    /**
     * The block size comes from GroundFogFrame.VECTORS, so the block always matches what
     * GroundFogFrame.of packs.
     */
    private static final FrameBlock BLOCK = new FrameBlock("Dynamic Surroundings ground fog UBO", GroundFogFrame.VECTORS);

    // The march writes the reduced haze plus a second R32 target holding distances.
    public static final ModShader SHADER = new ModShader(
            ScreenPasses.pipeline("pipeline/ground_fog_volume", SCREEN_VERTEX, "core/ground_fog_volume")
                    .withBindGroupLayout(BindGroupLayouts.FOG)
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER2)
                    .withBindGroupLayout(MARCH_LAYOUT)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .withColorTargetState(1, new ColorTargetState(Optional.empty(), GpuFormat.R32_FLOAT, 1))
                    .build(),
            "ground fog",
            "there will be no ground fog",
            Library.LOGGER);

    public static final ModShader SMOOTH = new ModShader(
            ScreenPasses.pipeline("pipeline/ground_fog_smooth", SCREEN_VERTEX, "core/ground_fog_smooth")
                    .withBindGroupLayout(SMOOTH_LAYOUT)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build(),
            "ground fog",
            "there will be no ground fog",
            Library.LOGGER);

    /**
     * Built through composite(), with the depth-stencil state removed, so the fog is not
     * depth-tested against the target.
     */
    public static final ModShader COMPOSITE = new ModShader(
            composite("pipeline/ground_fog_composite")
                    .withDepthStencilState(Optional.empty())
                    .build(),
            "ground fog",
            "there will be no ground fog",
            Library.LOGGER);

    public static final List<ModShader> SHADERS = List.of(SHADER, SMOOTH, COMPOSITE);

    public static final RenderTimer RENDER_TIMER = new RenderTimer("Ground Fog");
    public static final RenderTimer MARCH_TIMER = new RenderTimer("- March");
    public static final RenderTimer SMOOTH_TIMER = new RenderTimer("- Smooth");
    public static final RenderTimer COMPOSITE_TIMER = new RenderTimer("- Composite");

    static final float MIST_DEPTH = 1.8F;

    static final float THICKNESS = 0.5F;

    // Margin kept between the lowest column ground and the grid's base.
    private static final int HEIGHT_BASE_MARGIN = 2;

    public static final int NOISE_WRAP = 385 * 12;

    public static final int NOISE_SIZE = 60;

    // The grid persists frame to frame and is rebuilt only when the field's size or
    // version changes.
    @Nullable
    private static DynamicTexture grid;
    @Nullable
    private static NativeImage gridPixels;
    @Nullable
    private static DynamicTexture noise;
    private static int gridSize;
    private static int gridVersion;
    /**
     * Grid heights are packed relative to this base: for a lowest ground of 63.7, Mth.floor gives
     * 63 and the margin brings it to 61.
     */
    private static int gridBaseY;
    /**
     * The highest level under the mist, as returned by the last upload, and passed unchanged into
     * every frame's block.
     */
    private static float gridHighest;

    private static final ScreenPasses.Reduced MARCHED = new ScreenPasses.Reduced("Dynamic Surroundings ground fog");
    private static final ScreenPasses.Reduced SMOOTHED = new ScreenPasses.Reduced("Dynamic Surroundings ground fog, smoothed");

    // Distance target sized to the reduced march target; recreated on resize.
    @Nullable
    private static GpuTexture distances;
    @Nullable
    private static GpuTextureView distancesView;

    private GroundFogVolume() {
    }

    public static boolean isUsable() {
        // all or nothing: the three passes only work together
        return SHADER.isUsable() && SMOOTH.isUsable() && COMPOSITE.isUsable();
    }

    /**
     * Draws the fog over the finished scene at the given quality level. Returns
     * {@code true} when there is nothing to draw; otherwise the result of running
     * the shader.
     */
    public static boolean render(
            GroundFogField field,
            Camera camera,
            RenderTarget target,
            GroundFogQuality quality,
            float strength,
            float driftX,
            float driftZ,
            float seconds) {

        // An empty field, or any one of the three pipelines being unusable, counts as nothing to
        // draw; the timer is never started in that case.
        if (field.isEmpty() || !isUsable())
            return true;

        RENDER_TIMER.begin();
        // The finally block ends the timer even if the draw throws.
        try {
            return SHADER.run(
                    () -> draw(field, camera, target, quality, strength, driftX, driftZ, seconds),
                    () -> {
                    });
        } finally {
            RENDER_TIMER.end();
        }
    }

    private static void draw(
            GroundFogField field,
            Camera camera,
            RenderTarget target,
            GroundFogQuality quality,
            float strength,
            float driftX,
            float driftZ,
            float seconds) {

        // The grid is rebuilt when there is none, when the field's size changes or when its
        // version changes. A version change at the same size reuses the existing image inside
        // upload and only rewrites its texels.
        if (grid == null || gridSize != field.size() || gridVersion != field.version()) {
            // Mth.floor rounds toward negative infinity, so a lowest ground of -0.5 gives -1 and a
            // base of -3.
            gridBaseY = Mth.floor(GroundFogFrame.lowestGround(field)) - HEIGHT_BASE_MARGIN;
            gridHighest = upload(field, gridBaseY);
            gridVersion = field.version();
        }

        // The march and composite passes bind the captured scene depth. If capture fails, no pass
        // runs and the target is left as it was, although the grid has already been brought up to
        // date.
        if (!SoftParticles.captureDepth(target))
            return;

        // Both reduced targets use the same scale, and the distance target is sized from the
        // marched one, so all three inputs to the smoothing pass have the same dimensions.
        int scale = quality.scale();
        TextureTarget reduced = MARCHED.of(target, scale);
        TextureTarget smoothedReduced = SMOOTHED.of(target, scale);
        GpuTextureView distance = distancesFor(reduced);

        Vec3 eye = camera.position();
        // Writes the camera position, grid base and height, projection, model-view, target size,
        // quality settings and the device's depth range into the shared block. This must happen
        // before any pass, because each pass binds the same buffer through bindShared.
        BLOCK.write(GroundFogFrame.of(
                field,
                eye.x,
                eye.y,
                eye.z,
                gridBaseY,
                gridHighest,
                LevelProjection.get(),
                RenderSystem.getModelViewMatrixCopy(),
                target.width,
                target.height,
                quality,
                strength,
                driftX,
                driftZ,
                seconds,
                RenderSystem.getDevice().getDeviceInfo().isZZeroToOne()));

        GpuTextureView noiseView = noiseTexture().getTextureView();
        GpuTextureView lightmap = GameUtils.getMC().gameRenderer.lightmap();
        GpuSampler linear = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        // The grid is non-null here, because the branch at the top of draw creates it through
        // upload whenever it is missing.
        GpuTextureView gridView = grid.getTextureView();

        MARCH_TIMER.begin();
        try {
            // The march must run first: the smoothing pass reads both of its targets, and the
            // composite reads its distances.
            ScreenPasses.draw(
                    // haze and distance are written together, over the reduced render area
                    RenderPassDescriptor.builder(() -> "Dynamic Surroundings ground fog march")
                            .withColorAttachment(reduced.getColorTextureView(), Optional.of(CLEAR))
                            .withColorAttachment(distance, Optional.of(CLEAR_DISTANCE))
                            .withRenderArea(new RenderPass.RenderArea(0, 0, reduced.width, reduced.height))
                            .build(),
                    SHADER.pipeline(),
                    pass -> {
                        bindShared(pass);
                        SoftParticles.bindSceneDepth(pass);
                        pass.setUniform(FOG_GRID, gridView, linear);
                        // Noise uses a repeating sampler so coordinates past its edge wrap around.
                        // The grid uses clamp-to-edge, so positions outside the field take the
                        // border column.
                        pass.setUniform(NOISE_SAMPLER, noiseView, RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR));
                        pass.setUniform("Sampler2", lightmap, linear);
                    });
        } finally {
            MARCH_TIMER.end();
        }

        // Smooth the marched haze, then blend it over the scene.
        SMOOTH_TIMER.begin();
        try {
            // This pass writes only the smoothed target, cleared to zero first; the marched target
            // and distances are read, not changed.
            ScreenPasses.draw(
                    () -> "Dynamic Surroundings ground fog smoothing",
                    smoothedReduced.getColorTextureView(),
                    Optional.of(CLEAR),
                    SMOOTH.pipeline(),
                    pass -> {
                        bindShared(pass);
                        // Nearest filtering passes exact reduced texel values to the shader rather
                        // than blends of neighbouring texels.
                        pass.setUniform(MIST_SAMPLER, reduced.getColorTextureView(), nearest);
                        pass.setUniform(DISTANCE_SAMPLER, distance, nearest);
                    });
        } finally {
            SMOOTH_TIMER.end();
        }

        COMPOSITE_TIMER.begin();
        try {
            // No clear value is given because the composite draws onto the finished scene and must
            // keep it.
            ScreenPasses.draw(
                    () -> "Dynamic Surroundings ground fog composite",
                    target.getColorTextureView(),
                    Optional.empty(),
                    COMPOSITE.pipeline(),
                    pass -> {
                        bindShared(pass);
                        pass.setUniform(MIST_SAMPLER, smoothedReduced.getColorTextureView(), nearest);
                        SoftParticles.bindSceneDepth(pass);
                        // The composite reads the same distance target the march wrote, not a
                        // smoothed copy.
                        pass.setUniform(DISTANCE_SAMPLER, distance, nearest);
                    });
        } finally {
            COMPOSITE_TIMER.end();
        }
    }

    /**
     * Shared by all three passes: the default uniforms plus this frame's fog block.
     */
    private static void bindShared(RenderPass pass) {
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform(INFO, BLOCK.buffer());
    }

    private static RenderPipeline.Builder composite(String location) {
        // The premultiplied-alpha translucent blend adds the fog colour and scales the scene
        // underneath by one minus the fog alpha.
        return ScreenPasses.pipeline(location, SCREEN_VERTEX, "core/ground_fog_composite")
                .withBindGroupLayout(COMPOSITE_LAYOUT)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA));
    }

    private static GpuTextureView distancesFor(TextureTarget reduced) {
        // A size mismatch occurs when the reduced target changes, for example after a window
        // resize or a quality change. The old view is closed before its texture, and the null
        // assignment sends control into the creation branch below.
        if (distances != null
                && (distances.getWidth(0) != reduced.width || distances.getHeight(0) != reduced.height)) {
            distancesView.close();
            distances.close();
            distances = null;
        }
        if (distances == null) {
            GpuDevice device = RenderSystem.getDevice();
            // The texture needs both usages: it is a render attachment in the march and a sampled
            // input in the smoothing and composite passes.
            distances = device.createTexture(
                    () -> "Dynamic Surroundings ground fog distances",
                    GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT,
                    GpuFormat.R32_FLOAT,
                    reduced.width,
                    reduced.height,
                    1,
                    1);
            distancesView = device.createTextureView(distances);
        }
        return distancesView;
    }

    // Packs one column per texel into the grid texture, recreating it when the field
    // size changes, and returns the highest level under the mist.
    private static float upload(GroundFogField field, int baseY) {
        // The pixel image is kept in gridPixels and reused while the size is unchanged, so a
        // version-only change just rewrites texels and re-uploads.
        int size = field.size();
        NativeImage pixels = gridPixels;
        if (grid == null || pixels == null || gridSize != size) {
            if (grid != null)
                grid.close();
            pixels = new NativeImage(size, size, true);
            grid = new DynamicTexture(() -> "Dynamic Surroundings ground fog grid", pixels);
            gridPixels = pixels;
            gridSize = size;
        }
        // Each texel packs one column through GroundFogFrame.texel, relative to baseY; i is the x
        // index and j the row.
        for (int j = 0; j < size; ++j)
            for (int i = 0; i < size; ++i)
                pixels.setPixelABGR(i, j, GroundFogFrame.texel(field, i, j, baseY));
        // The texels are sent to the GPU only after every one of them has been written.
        grid.upload();
        return GroundFogFrame.highestUnderMist(field);
    }

    // Created once with a fixed seed and kept for the run.
    private static DynamicTexture noiseTexture() {
        // The seed is fixed, so the noise pattern is identical on every run, and the texture is
        // created once on first use.
        if (noise == null)
            noise = NoiseTexture.create(NOISE_SIZE, 0x6D697374L);
        return noise;
    }

}
