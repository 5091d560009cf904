// Stand-in for the game's LevelRenderer: draws the level's part of a frame into the main target, the sky first (its
// colours from the sky renderer), then the main pass part by part (clouds, terrain, entities, translucent terrain,
// particles, weather, world border), each part one pass of quads counted from the level as the camera sees it; the
// weather is prepared before.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.OptionalDouble;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.LightningBoltRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.ParticleFeatureRenderer;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.state.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class LevelRenderer {

    /// The parts of the main pass, in the order they are drawn.
    public enum Part {
        CLOUDS,
        SOLID_TERRAIN,
        ENTITIES,
        TRANSLUCENT_TERRAIN,
        PARTICLES,
        WEATHER,
        WORLD_BORDER
    }

    private static final int SKY_VERTICES = 48;
    private static final int SUNSET_VERTICES = 48;
    private static final int STARS = 1500;
    /**
     * The cloud height is fixed here; vanilla takes it from the dimension being rendered.
     */
    private static final int CLOUD_HEIGHT = 192;
    /**
     * The border stands at this fixed distance on each axis, whereas vanilla reads the edges from
     * the level's world border, which can move and shrink.
     */
    private static final int BORDER = 29_999_984;
    /**
     * A wall counts once the camera is within this fixed 16 blocks of a side; vanilla shows the
     * border within the render distance times 16 blocks.
     */
    private static final int BORDER_REACH = 16;

    private final Minecraft minecraft;
    private final SkyRenderer skyRenderer = new SkyRenderer();
    private final CloudRenderer cloudRenderer = new CloudRenderer();
    private final LightningBoltRenderer lightningBoltRenderer = new LightningBoltRenderer();
    /// The clouds' colour this frame: white by day, dark at night, greyer in rain.
    private int cloudColor;
    private final ParticleFeatureRenderer particleFeatureRenderer = new ParticleFeatureRenderer();
    private final WeatherEffectRenderer weatherEffectRenderer = new WeatherEffectRenderer();
    private final LevelExtractor levelExtractor = new LevelExtractor(this.weatherEffectRenderer);
    private WeatherRenderState weatherRenderState = new WeatherRenderState();
    /// What the camera sees this frame.
    private @Nullable Frustum cullingFrustum;
    private @Nullable Camera camera;
    private float partialTick;

    public LevelRenderer(final Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int getRenderDistance() {
        return this.minecraft.options.getEffectiveRenderDistance();
    }

    public void renderLevel(final Camera camera, final float partialTick, final Matrix4f modelView, final Matrix4f projection) {
        final var level = this.minecraft.level;
        this.camera = camera;
        this.partialTick = partialTick;
        this.cullingFrustum = new Frustum(modelView, projection);
        this.cullingFrustum.prepare(camera.position().x, camera.position().y, camera.position().z);

        // The sun is highest at day time 6000 and lowest at 18000.
        final float sunHeight = SkyRenderer.sunHeight(level, partialTick);
        final float rainBrightness = 1.0F - level.getRainLevel(partialTick);
        final float daylight = Mth.clamp(sunHeight * 2.0F + 0.5F, 0.0F, 1.0F);
        final float starBrightness = Mth.clamp(0.25F - sunHeight * 2.0F, 0.0F, 1.0F) * 0.5F * rainBrightness;
        final Vector3f skyColor = this.skyRenderer.getSkyColor(level, partialTick);
        final float cloudShade = (0.15F + 0.85F * daylight) * (0.6F + 0.4F * rainBrightness);
        this.cloudColor = ARGB.colorFromFloat(1.0F, cloudShade, cloudShade, cloudShade);
        this.weatherRenderState = this.levelExtractor.extractLevel(level, camera.position(), partialTick);
        renderSky(modelView, partialTick, starBrightness, rainBrightness, skyColor);
        renderMainPass();
    }

    /// The sky disc, the sun and moon unless rain hides them, the stars when they show.
    private void renderSky(final Matrix4f viewRotation, final float partialTick, final float starBrightness, final float rainBrightness,
            final Vector3fc skyColor) {
        draw("Sky", RenderPipelines.SKY, SKY_VERTICES);
        final float[] sunset = this.skyRenderer.getSunriseOrSunsetColor(this.minecraft.level, partialTick);
        if (sunset != null)
            draw("Sky", RenderPipelines.SUNRISE_SUNSET, SUNSET_VERTICES);
        SkyRenderer.note(skyColor, sunset);
        if (rainBrightness > 0.0F)
            draw("Sky", RenderPipelines.CELESTIAL, 2 * 4);
        if (starBrightness > 0.0F)
            draw("Sky", RenderPipelines.STARS, STARS * 4);
    }

    private void renderMainPass() {
        renderPart(Part.CLOUDS);
        renderPart(Part.SOLID_TERRAIN);
        renderPart(Part.ENTITIES);
        renderPart(Part.TRANSLUCENT_TERRAIN);
        renderPart(Part.PARTICLES);
        renderPart(Part.WEATHER);
        renderPart(Part.WORLD_BORDER);
    }

    private void renderPart(final Part part) {
        final var level = this.minecraft.level;
        final var eye = this.camera.position();
        switch (part) {
            case CLOUDS -> this.cloudRenderer.render(this.cloudColor, this.minecraft.options.cloudStatus().get(), CLOUD_HEIGHT, eye, this.cullingFrustum,
                    level.getGameTime(), this.partialTick);
            case SOLID_TERRAIN -> draw("Solid terrain", RenderPipelines.SOLID, 4 * terrain(level, false));
            // The player isn't drawn, in first person.
            case ENTITIES -> {
                final var camera = new CameraRenderState();
                camera.pos = eye;
                camera.orientation = this.camera.rotation();
                final var collector = new SubmitNodeCollector();
                submitEntities(level, collector, camera);
                collector.draw("Entities");
            }
            case TRANSLUCENT_TERRAIN -> draw("Translucent terrain", RenderPipelines.TRANSLUCENT, 4 * terrain(level, true));
            case PARTICLES -> {
                final var particles = new QuadParticleRenderState();
                this.minecraft.particleEngine.extract(particles, this.camera, this.partialTick);
                this.particleFeatureRenderer.render(particles);
                this.particleFeatureRenderer.finishExecute(new FeatureFrameContext());
            }
            case WEATHER -> this.weatherEffectRenderer.render(this.weatherRenderState);
            case WORLD_BORDER -> draw("World border", RenderPipelines.WORLD_BORDER, 4 * border(eye.x, eye.z));
        }
    }

    /// The entities within the render distance, submitted by their renderers at their place from the camera: lightning
    /// bolts and living entities.
    private void submitEntities(final ClientLevel level, final SubmitNodeCollector collector, final CameraRenderState camera) {
        final var eye = camera.pos;
        final double reach = getRenderDistance() * 16.0;
        final var dispatcher = this.minecraft.getEntityRenderDispatcher();
        // Only lightning bolts and living entities inside the box around the eye are submitted,
        // with no frustum test. Vanilla renders every entity that has a renderer and passes its
        // culling.
        for (final var entity : level.getEntities(null, new AABB(eye.x - reach, level.getMinY(), eye.z - reach, eye.x + reach,
                level.getMinY() + level.getHeight(), eye.z + reach), entity -> entity instanceof LightningBolt || entity instanceof LivingEntity)) {
            final var poseStack = new PoseStack();
            poseStack.translate((float) (entity.getX() - eye.x), (float) (entity.getY() - eye.y), (float) (entity.getZ() - eye.z));
            if (entity instanceof final LightningBolt bolt)
                this.lightningBoltRenderer.submit(this.lightningBoltRenderer.createRenderState(bolt, this.partialTick), poseStack, collector, camera);
            else
                dispatcher.submit(dispatcher.getRenderer(entity).createRenderState(entity, this.partialTick), poseStack, collector);
        }
    }

    /// The visible faces of the loaded chunks in view: a column's top, and its sides where it stands above a
    /// neighbour; translucent terrain is the fluid on top of a column.
    private int terrain(final ClientLevel level, final boolean translucent) {
        final var eye = this.camera.position();
        final int eyeChunkX = Mth.floor(eye.x) >> 4;
        final int eyeChunkZ = Mth.floor(eye.z) >> 4;
        int quads = 0;
        // The terrain is a face count taken from the heightmaps: a column's top plus its drop to
        // each neighbour. Vanilla builds chunk section meshes from the actual block shapes
        // instead, so caves, overhangs and hidden faces have no effect here.
        for (int chunkX = ClientLevel.MIN_CHUNK; chunkX <= ClientLevel.MAX_CHUNK; chunkX++)
            for (int chunkZ = ClientLevel.MIN_CHUNK; chunkZ <= ClientLevel.MAX_CHUNK; chunkZ++) {
                if (Math.abs(chunkX - eyeChunkX) > getRenderDistance() || Math.abs(chunkZ - eyeChunkZ) > getRenderDistance()
                        || !this.cullingFrustum.isVisible(new AABB(chunkX * 16, level.getMinY(), chunkZ * 16, chunkX * 16 + 16,
                                level.getMinY() + level.getHeight(), chunkZ * 16 + 16)))
                    continue;
                for (int x = chunkX * 16; x < chunkX * 16 + 16; x++)
                    for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++)
                        quads += translucent ? fluidOnTop(level, x, z) : columnFaces(level, x, z);
            }
        return quads;
    }

    private static int fluidOnTop(final ClientLevel level, final int x, final int z) {
        // Only the block just below the surface height is tested, so this counts at most one fluid
        // quad per column. Vanilla meshes every fluid block in a visible section.
        return fluidAt(level, x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
    }

    private static int fluidAt(final ClientLevel level, final int x, final int y, final int z) {
        return level.getFluidState(new BlockPos(x, y, z)).isEmpty() ? 0 : 1;
    }

    private static int columnFaces(final ClientLevel level, final int x, final int z) {
        final int height = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        int faces = height > level.getMinY() && fluidAt(level, x, height - 1, z) == 0 ? 1 : 0;
        for (final int[] step : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
            if (level.hasChunk((x + step[0]) >> 4, (z + step[1]) >> 4))
                faces += Math.max(0, height - level.getHeight(Heightmap.Types.WORLD_SURFACE, x + step[0], z + step[1]));
        return faces;
    }

    /// A wall for every side of the world border within reach.
    private static int border(final double x, final double z) {
        int quads = 0;
        for (final double distance : new double[]{BORDER - x, BORDER + x, BORDER - z, BORDER + z})
            if (distance < BORDER_REACH)
                quads++;
        return quads;
    }

    /// One pass of `vertices` vertices through `pipeline` into the main target; nothing for none.
    static void draw(final String name, final RenderPipeline pipeline, final int vertices) {
        if (vertices == 0)
            return;
        final var device = RenderSystem.getDevice();
        final var target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        final var format = pipeline.getVertexFormatBinding(0);
        // The vertex buffer is sized from the count but never filled. The stub submits vertex
        // counts, while vanilla uploads built geometry.
        try (final var buffer = device.createBuffer(() -> name + " vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                (long) vertices * format.getVertexSize());
             final var pass = device.createCommandEncoder().createRenderPass(() -> name, target.getColorTextureView(), Optional.empty(),
                     target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", RenderSystem.getDynamicUniforms().writeTransform(RenderSystem.getModelViewMatrixCopy()));
            pass.setVertexBuffer(0, buffer.slice());
            if (pipeline.getPrimitiveTopology() == PrimitiveTopology.QUADS) {
                final var indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
                pass.setIndexBuffer(indices.getBuffer(vertices / 4 * 6), indices.type());
                pass.drawIndexed(vertices / 4 * 6, 1, 0, 0, 0);
            } else {
                pass.draw(vertices, 1, 0, 0);
            }
        }
    }
}
