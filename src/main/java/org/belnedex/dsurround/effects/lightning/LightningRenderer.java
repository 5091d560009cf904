/*
 * Renders lightning strikes as additive ribbons along each bolt channel, each ribbon turned to
 * face the camera, plus a flat cloud glow at each glow point, choosing between two paths. Without
 * a shader pack, draw fills a shared QuadWriter batch for each pipeline and hands it to a
 * MeshDraw, and the glow batch also binds a noise texture made on first use. With a shader pack,
 * submitForShaderPack queues a callback on vanilla's lightning render type instead. That callback
 * rebuilds bolts as layered strips and glow as ringed discs in a reusable float buffer, under a
 * fail-safe. Both paths place geometry relative to the camera, skip strikes that have not started
 * or are done, and scale light by distance against fog.
 */
package org.belnedex.dsurround.effects.lightning;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.effects.MeshDraw;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.NoiseTexture;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.effects.RenderFailSafe;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.compat.IrisCompat;

/**
 * Draws bolts and falls back onto vanilla when a shaderpack is loaded.
 */
public final class LightningRenderer {

    /**
     * Name under which NOISE_LAYOUT declares the glow pipeline's noise texture and bindNoise binds
     * it; the two uses must match.
     */
    private static final String NOISE_SAMPLER = "NoiseSampler";

    /**
     * Extra bind group given only to the glow pipeline, holding the noise texture together with
     * its sampler.
     */
    private static final BindGroupLayout NOISE_LAYOUT = BindGroupLayout.builder()
            .withUniform(NOISE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    // Light only ever adds.
    private static final BlendFunction ADD =
            new BlendFunction(BlendFactor.ONE, BlendFactor.ONE);

    // Bolts are tested against terrain but never written.
    private static final DepthStencilState TEST_ONLY =
            new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false);

    /**
     * Built once at class load: the channels pipeline gets the CORE define and no noise binding,
     * while the glow pipeline gets the noise layout instead.
     */
    private static final RenderPipeline CHANNELS_PIPELINE =
            pipeline("pipeline/lightning_channels", true);
    private static final RenderPipeline GLOW_PIPELINE =
            pipeline("pipeline/lightning_glow", false);

    /**
     * draw runs its pipeline work through run, passing an empty second action; isUsable asks each
     * of these whether it is usable.
     */
    public static final ModShader CHANNELS =
            new ModShader(CHANNELS_PIPELINE, "lightning", "lightning will be vanilla's", Library.LOGGER);

    public static final ModShader GLOW =
            new ModShader(GLOW_PIPELINE, "lightning's cloud glow", "lightning will be vanilla's", Library.LOGGER);

    /**
     * isUsable checks every entry of this list, so a new shader must be added here to take part in
     * gating the draw.
     */
    public static final List<ModShader> SHADERS = List.of(CHANNELS, GLOW);

    // One timer for the whole effect.
    public static final RenderTimer RENDER_TIMER = new RenderTimer("Lightning");

    // The bolt's dimensions in blocks: the core half-width shrinks by BRANCH_WIDTH
    // per branch depth, is floored by distance times MIN_CORE_ANGLE so far bolts
    // stay visible, and is widened by HALO.
    static final float CORE_HALF_WIDTH = 0.25f;
    /**
     * Far floor example: at 500 blocks, 500 × 0.0011 = 0.55, which is more than the 0.25 core
     * half-width, so a distant bolt keeps growing with distance instead of holding its near width.
     */
    static final float MIN_CORE_ANGLE = 0.0011f;
    static final float HALO = 8.0f;
    /**
     * Depth 1 gives a half-width of 0.25 × 0.6 = 0.15 and depth 2 gives 0.09; the same factor
     * tapers branches to 40% of their width at the tip.
     */
    static final float BRANCH_WIDTH = 0.6f;

    // Light below this draws nothing.
    static final float MIN_LIGHT = 0.003f;

    // The bolt's light colour.
    private static final float CHANNEL_R = 0.62f;
    private static final float CHANNEL_G = 0.66f;
    private static final float CHANNEL_B = 1.0f;

    // Layers across each ribbon in the shader pack path, as width and light
    // multipliers, outermost first.
    private static final float[] LAYER_WIDTH = { 0.6f, 0.2f, 0.125f };
    /**
     * With light 0.5 the three layers get alphas 0.15, 0.45 and min(1.25, 1) = 1; the last layer
     * is the one drawn white.
     */
    private static final float[] LAYER_LIGHT = { 0.3f, 0.9f, 2.5f };

    // The cloud's light colour.
    private static final float GLOW_R = 0.62f;
    private static final float GLOW_G = 0.64f;
    private static final float GLOW_B = 0.86f;

    // Texture-coordinate step between noise cells, and the noise texture's size.
    static final float NOISE_CELL_STEP = 4.0f;
    /**
     * Used as the size argument when the noise texture is first created.
     */
    static final int NOISE_SIZE = 128;

    // Quad capacity reserved at the start of each batch.
    private static final int INITIAL_QUADS = 1_024;

    /**
     * Created on the first glow draw that writes a patch, then kept for later frames.
     */
    @Nullable
    private static DynamicTexture noise;
    /**
     * One writer shared by the channel and glow batches; see quads().
     */
    @Nullable
    private static QuadWriter quads;
    private static final MeshDraw CHANNEL_DRAW =
            new MeshDraw("lightning");
    private static final MeshDraw GLOW_DRAW =
            new MeshDraw("lightning cloud glow");

    /**
     * Guards only the shader-pack path: once it reports failed, isUsable returns false under a
     * shader pack and submitForShaderPack submits nothing more.
     */
    private static final RenderFailSafe SHADER_PACK_FAIL_SAFE =
            new RenderFailSafe("lightning with a shader pack", Library.LOGGER);

    private LightningRenderer() {
    }

    /**
     * Whether a shader pack is in use; lightning then goes through vanilla's
     * lightning render type instead of our pipelines.
     */
    public static boolean forShaderPack() {
        // Read again on each call, so turning a pack on or off moves the next frame between draw
        // and submitForShaderPack.
        return IrisCompat.isShaderPackInUse();
    }

    /**
     * Both pipelines share shader sources, vertex format, additive blend, depth test without depth
     * write, and no culling; the flag only chooses between the CORE define and the noise bind
     * group.
     */
    private static RenderPipeline pipeline(final String path, final boolean channels) {
        final var builder = RenderPipeline.builder(new RenderPipeline.Snippet[0])
                .withLocation(Constants.asId(path))
                .withVertexShader(Constants.asId("core/lightning"))
                .withFragmentShader(Constants.asId("core/lightning"))
                .withBindGroupLayout(BindGroupLayouts.GLOBALS)
                .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withColorTargetState(new ColorTargetState(ADD))
                .withDepthStencilState(TEST_ONLY)
                // Ribbons and patches are seen from both sides.
                .withCull(false);
        if (channels) {
            builder.withShaderDefine("CORE");
        } else {
            builder.withBindGroupLayout(NOISE_LAYOUT);
        }
        return builder.build();
    }

    /**
     * Whether this renderer can draw: with a shader pack, unless that path has
     * failed; otherwise when every shader is usable.
     */
    public static boolean isUsable() {
        // With a pack in use, the ModShader entries are not consulted at all, only the fail-safe.
        if (forShaderPack()) {
            return !SHADER_PACK_FAIL_SAFE.isFailed();
        }
        for (final ModShader shader : SHADERS) {
            if (!shader.isUsable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the bolts and, when asked, their cloud glow into the target.
     *
     * @return strikes drawn.
     */
    public static int draw(
            final List<Strike> strikes,
            final Camera camera,
            final RenderTarget target,
            final double nowTicks,
            final float fogEnd,
            final boolean glow) {
        // Under a shader pack this returns 0 and leaves the strikes to submitForShaderPack.
        if (strikes.isEmpty() || forShaderPack()) {
            return 0;
        }
        // A one-element array, so the lambdas passed to run can add to the count.
        final int[] drawn = {0};
        RENDER_TIMER.begin();
        RENDER_TIMER.count(strikes.size());
        // Channels go first; each batch is drawn inside its own method before quads() restarts the
        // shared writer for the next batch.
        CHANNELS.run(
                () -> drawn[0] += drawChannels(CHANNELS_PIPELINE, strikes, camera, target, nowTicks, fogEnd),
                () -> {
                });
        // The glow pass adds only strikes without a bolt shape, so a strike with both is counted
        // once.
        if (glow) {
            GLOW.run(
                    () -> drawn[0] += drawGlow(GLOW_PIPELINE, strikes, camera, target, nowTicks, fogEnd),
                    () -> {
                    });
        }
        RENDER_TIMER.end();
        return drawn[0];
    }

    /**
     * Creates the noise texture on first use, then returns a callback that binds its view under
     * NOISE_SAMPLER with a repeating linear sampler, so patch coordinates beyond one tile wrap
     * around.
     */
    private static Consumer<RenderPass> bindNoise() {
        if (noise == null) {
            noise = NoiseTexture.create(NOISE_SIZE, 0x6C69676EL);
        }
        final GpuTextureView view = noise.getTextureView();
        return pass -> pass.setUniform(NOISE_SAMPLER,
                view,
                RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR));
    }

    /**
     * Calls begin with INITIAL_QUADS each time it hands out the writer, so the previous batch must
     * already have been drawn.
     */
    private static QuadWriter quads() {
        if (quads == null) {
            quads = new QuadWriter(QuadWriter.Format.POSITION_TEX_COLOR);
        }
        quads.begin(INITIAL_QUADS);
        return quads;
    }

    /**
     * The bolts, one ribbon per channel.
     */
    private static int drawChannels(
            final RenderPipeline pipeline,
            final List<Strike> strikes,
            final Camera camera,
            final RenderTarget target,
            final double nowTicks,
            final float fogEnd) {
        // Strike positions are made camera-relative in double before the float cast, which keeps
        // precision near the viewer at large world coordinates.
        final Vec3 position = camera.position();
        final var quads = quads();
        int drawn = 0;

        for (final var strike : strikes) {
            final var shape = strike.shape();
            // A strike without a shape has only cloud glow and is left to drawGlow.
            if (shape == null) {
                continue;
            }
            final float age = strike.age(nowTicks);
            // A negative age means the strike has not started yet.
            if (age < 0.0f || strike.isDone(age)) {
                continue;
            }
            final float ox = (float) (strike.x() - position.x);
            final float oy = (float) (strike.y() - position.y);
            final float oz = (float) (strike.z() - position.z);
            // Every light value of this strike is multiplied by this distance-against-fog factor.
            final float seen = Strikes.visibility(strike.distance(), fogEnd);

            for (final var channel : shape.channels()) {
                ribbon(quads, strike, channel, ox, oy, oz, age, seen);
            }
            // Counted even when all of its channels were too dim to write any quad.
            drawn++;
        }

        // Drawn even when no quad was written; this pipeline needs no extra binding.
        CHANNEL_DRAW.draw(quads, pipeline, target, pass -> {
        });
        return drawn;
    }

    /**
     * The cloud light: one noise-textured patch per glow point.
     */
    private static int drawGlow(
            final RenderPipeline pipeline,
            final List<Strike> strikes,
            final Camera camera,
            final RenderTarget target,
            final double nowTicks,
            final float fogEnd) {
        final Vec3 position = camera.position();
        final var quads = quads();
        int drawn = 0;

        for (final var strike : strikes) {
            final float age = strike.age(nowTicks);
            if (age < 0.0f || strike.isDone(age)) {
                continue;
            }
            boolean any = false;
            final float ox = (float) (strike.x() - position.x);
            final float oy = (float) (strike.y() - position.y);
            final float oz = (float) (strike.z() - position.z);
            final var glow = strike.glow();
            final float seen = Strikes.visibility(strike.distance(), fogEnd);

            // Each point's brightness is dimmed by visibility and then put through alpha, so a
            // point below MIN_LIGHT after dimming writes nothing.
            for (int p = 0; p < glow.count(); p++) {
                final float alpha = alpha(strike.glowBrightness(p, age) * seen);
                if (alpha <= 0.0f) {
                    continue;
                }
                any = true;
                cloudPatch(quads, ox + glow.x(p), oy + glow.y(p), oz + glow.z(p),
                        glow.radius(p), glow.noiseCell(p), alpha);
            }
            // Strikes with a bolt were already counted by the channels.
            if (any && strike.shape() == null) {
                drawn++;
            }
        }

        // Skipped when no patch was written, which also avoids creating the noise texture.
        if (quads.vertexCount() > 0) {
            GLOW_DRAW.draw(quads, pipeline, target, bindNoise());
        }
        return drawn;
    }

    /** A flat square patch of noise at the cloud. */
    private static void cloudPatch(
            final QuadWriter quads,
            final float cx,
            final float cy,
            final float cz,
            final float r,
            final int noiseCell,
            final float alpha) {
        // Example: cell 3 gives u from 11 to 13 and v from -1 to 1; with a step of 4, the u ranges
        // of neighbouring cells never overlap.
        final float cell = noiseCell * NOISE_CELL_STEP;
        final int color = QuadWriter.color(GLOW_R, GLOW_G, GLOW_B, alpha);
        // A square in the horizontal plane at height cy, with corners at ±r in x and z.
        quads.vertex(cx - r, cy, cz - r, cell - 1, -1, color);
        quads.vertex(cx + r, cy, cz - r, cell + 1, -1, color);
        quads.vertex(cx + r, cy, cz + r, cell + 1, 1, color);
        quads.vertex(cx - r, cy, cz + r, cell - 1, 1, color);
    }

    private static void ribbon(
            final QuadWriter quads,
            final Strike strike,
            final BoltShape.Channel channel,
            final float ox,
            final float oy,
            final float oz,
            final float age,
            final float seen) {

        // A ribbon needs at least two stations to form a quad.
        final int n = channel.size();
        if (n < 2) {
            return;
        }

        final float[] arrival = channel.arrival();
        final int depth = channel.depth();
        // Only the first station's light is tested here, so a channel whose start is below
        // MIN_LIGHT is dropped whole even if later stations would be brighter.
        if (strike.channelBrightness(depth, arrival[0], age) * seen < MIN_LIGHT) {
            return;
        }

        // Half-width before taper, distance floor and halo: 0.25 at depth 0 and 0.15 at depth 1.
        final float width = CORE_HALF_WIDTH * (float) Math.pow(BRANCH_WIDTH, depth);
        float sideX = 0.0f;
        float sideY = 0.0f;
        // Fallback side vector, used until a station yields a usable cross product.
        float sideZ = 1.0f;
        float prevLx = 0.0f;
        float prevLy = 0.0f;
        float prevLz = 0.0f;
        float prevRx = 0.0f;
        float prevRy = 0.0f;
        float prevRz = 0.0f;
        float prevA = 0.0f;

        for (int i = 0; i < n; i++) {
            final float px = ox + channel.x(i);
            final float py = oy + channel.y(i);
            final float pz = oz + channel.z(i);

            // Central difference for the tangent, one-sided at the first and last station.
            final int a = Math.max(0, i - 1);
            final int b = Math.min(n - 1, i + 1);
            final float tx = channel.x(b) - channel.x(a);
            final float ty = channel.y(b) - channel.y(a);
            final float tz = channel.z(b) - channel.z(a);
            // Cross product of the tangent with the camera-relative point, giving a side vector at
            // right angles to both the bolt and the line of sight, so the ribbon lies broadside to
            // the camera.
            final float cx = ty * pz - tz * py;
            final float cy = tz * px - tx * pz;
            final float cz = tx * py - ty * px;
            final float cl = Mth.sqrt(cx * cx + cy * cy + cz * cz);
            // When the tangent points along the line of sight the cross product nearly vanishes,
            // and the previous side vector is kept instead.
            if (cl > 1.0e-6f) {
                sideX = cx / cl;
                sideY = cy / cl;
                sideZ = cz / cl;
            }

            final float distance = Mth.sqrt(px * px + py * py + pz * pz);
            // Runs from 0 at the first station to 1 at the last; n is at least 2 here, so the
            // divisor is never zero.
            final float along = (float) i / (n - 1);
            // Only branches taper and fade along their length.
            final float taper = depth == 0 ? 1.0f : 1.0f - BRANCH_WIDTH * along;
            // A branch's light falls to 1 − 0.85 = 0.15 at its tip.
            final float fade = depth == 0 ? 1.0f : 1.0f - 0.85f * along;
            // Example at depth 0: at 100 blocks, max(0.25, 0.11) × 8 gives a 2-block half-width;
            // at 500 blocks, max(0.25, 0.55) × 8 gives 4.4.
            final float half = Math.max(width * taper, distance * MIN_CORE_ANGLE) * HALO;

            // Each station uses its own arrival time, so the light can travel along the channel as
            // age grows.
            final float light = strike.channelBrightness(depth, arrival[i], age) * seen * fade;

            final float lx = px - sideX * half;
            final float ly = py - sideY * half;
            final float lz = pz - sideZ * half;
            final float rx = px + sideX * half;
            final float ry = py + sideY * half;
            final float rz = pz + sideZ * half;
            final float alpha = alpha(light);

            // A quad joins the previous station to this one and is skipped when both ends have
            // zero alpha, so dark stretches cost no vertices.
            if (i > 0 && (prevA > 0.0f || alpha > 0.0f)) {
                final int prevColor = QuadWriter.color(CHANNEL_R, CHANNEL_G, CHANNEL_B, prevA);
                final int color = QuadWriter.color(CHANNEL_R, CHANNEL_G, CHANNEL_B, alpha);
                // v is -1 on the left edge and 1 on the right while u stays 0; colour runs from
                // the previous station's alpha to this one's.
                quads.vertex(prevLx, prevLy, prevLz, 0, -1, prevColor);
                quads.vertex(prevRx, prevRy, prevRz, 0, 1, prevColor);
                quads.vertex(rx, ry, rz, 0, 1, color);
                quads.vertex(lx, ly, lz, 0, -1, color);
            }

            // Kept so the next station can close its quad against this one.
            prevLx = lx;
            prevLy = ly;
            prevLz = lz;
            prevRx = rx;
            prevRy = ry;
            prevRz = rz;
            prevA = alpha;
        }
    }

    /**
     * The light a ribbon part actually draws: gone below {@link #MIN_LIGHT},
     * otherwise halved and capped at full.
     */
    static float alpha(final float light) {
        // Examples: 0.002 gives 0, 0.5 gives 0.25, and 3.0 gives 1.5 capped to 1.
        return light < MIN_LIGHT ? 0.0f : Math.min(light * 0.5f, 1.0f);
    }

    /**
     * The shader pack path: submits the bolts and their cloud glow as vanilla
     * lightning geometry. Faults while building it are caught by the shared
     * fail-safe.
     *
     * @return strikes submitted.
     */
    public static int submitForShaderPack(
            final SubmitNodeCollector collector,
            final CameraRenderState camera,
            final List<Strike> strikes,
            final double nowTicks,
            final float fogEnd,
            final boolean glow) {
        if (strikes.isEmpty()) {
            return 0;
        }
        if (SHADER_PACK_FAIL_SAFE.isFailed()) {
            return 0;
        }

        // Copied so the deferred geometry callback works on the strikes as they were when
        // submitted.
        final List<Strike> toDraw = List.copyOf(strikes);
        // The camera position is captured now for the same reason.
        final double camX = camera.pos.x;
        final double camY = camera.pos.y;
        final double camZ = camera.pos.z;

        RENDER_TIMER.count(toDraw.size());
        collector.submitCustomGeometry(
                new PoseStack(),
                RenderTypes.lightning(),
                (pose, consumer) -> {
                    // Shared scratch buffer, cleared at the start of each callback and both filled
                    // and read within it.
                    final var vertices = PACK_VERTICES;
                    vertices.clear();
                    // Vertices reach the consumer only when run returns true; once the fail-safe
                    // has failed, later calls return before submitting.
                    if (SHADER_PACK_FAIL_SAFE.run(
                            () -> packStrikes(vertices,
                                    toDraw, nowTicks, camX, camY, camZ, fogEnd, glow),
                            () -> {
                            })) {
                        vertices.writeTo(consumer, pose.pose());
                    }
                });
        // Counts every submitted strike, including those the callback later skips by age.
        return toDraw.size();
    }

    private static void packStrikes(
            final PackVertices vertices,
            final List<Strike> toDraw,
            final double nowTicks,
            final double camX,
            final double camY,
            final double camZ,
            final float fogEnd,
            final boolean glow) {
        for (final var strike : toDraw) {
            final float age = strike.age(nowTicks);
            if (age < 0.0f || strike.isDone(age)) {
                continue;
            }
            final float ox = (float) (strike.x() - camX);
            final float oy = (float) (strike.y() - camY);
            final float oz = (float) (strike.z() - camZ);
            final float seen = Strikes.visibility(strike.distance(), fogEnd);

            final var shape = strike.shape();
            // Unlike draw, bolts and glow go into one vertex list under vanilla's lightning render
            // type.
            if (shape != null) {
                for (final var channel : shape.channels()) {
                    layeredRibbon(vertices, strike, channel, ox, oy, oz, age, seen);
                }
            }
            if (glow) {
                final var cloud = strike.glow();
                for (int p = 0; p < cloud.count(); p++) {
                    // Here glow is scaled by PACK_GLOW_LIGHT and capped rather than halved by
                    // alpha: brightness 1 at full visibility gives 0.6.
                    final float alpha = Math.min(
                            strike.glowBrightness(p, age) * seen * PACK_GLOW_LIGHT, 1.0f);
                    if (alpha < MIN_LIGHT) {
                        continue;
                    }
                    glowDisc(vertices,
                            ox + cloud.x(p), oy + cloud.y(p), oz + cloud.z(p),
                            cloud.radius(p), alpha);
                }
            }
        }
    }

    /**
     * Vertex scratch for the shader pack path, reused across frames.
     */
    private static final PackVertices PACK_VERTICES = new PackVertices();

    /**
     * Seventeen entries, one more than GLOW_SLICES, so the last slice can read its closing angle
     * at index 16, which matches index 0.
     */
    private static final float[] GLOW_COS = new float[17];
    private static final float[] GLOW_SIN = new float[17];
    private static final int GLOW_RINGS = 4;
    private static final int GLOW_SLICES = 16;

    static {
        for (int i = 0; i <= GLOW_SLICES; i++) {
            GLOW_COS[i] = Mth.cos(2.0f * Mth.PI * i / GLOW_SLICES);
            GLOW_SIN[i] = Mth.sin(2.0f * Mth.PI * i / GLOW_SLICES);
        }
    }

    // Each layer is pulled this fraction nearer the camera than the one before,
    // so layers that would be coplanar do not fight for depth.
    private static final float LAYER_NEARER = 0.003f;

    // The cloud glow's light multiplier in the shader pack path.
    private static final float PACK_GLOW_LIGHT = 0.6f;

    /**
     * Growable buffer of position and colour vertices: glowDisc and layeredRibbon fill it, and
     * writeTo replays it into a consumer.
     */
    private static final class PackVertices {
        // XYZ + RGBA.
        private static final int FLOATS = 7;
        private static final int QUAD = FLOATS * 4;

        /**
         * Starts with room for 256 quads, that is 1024 vertices or 7168 floats.
         */
        private float[] data = new float[QUAD * 256];
        private int size;

        void clear() {
            size = 0;
        }

        void add(final float x, final float y, final float z,
                 final float r, final float g, final float b, final float a) {
            // Doubles the array when the next vertex would not fit; size always stays a multiple
            // of FLOATS.
            if (size + FLOATS > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            final float[] d = data;
            final int i = size;
            d[i] = x;
            d[i + 1] = y;
            d[i + 2] = z;
            d[i + 3] = r;
            d[i + 4] = g;
            d[i + 5] = b;
            d[i + 6] = a;
            size = i + FLOATS;
        }

        /**
         * Each stored position is transformed by the pose matrix supplied by the collector's
         * callback.
         */
        void writeTo(final VertexConsumer consumer, final Matrix4f matrix) {
            final float[] d = data;
            for (int i = 0; i < size; i += FLOATS) {
                consumer.addVertex(matrix, d[i], d[i + 1], d[i + 2])
                        .setColor(d[i + 3], d[i + 4], d[i + 5], d[i + 6]);
            }
        }
    }

    /**
     * The cloud light as a disc of concentric rings fading toward the rim, each
     * quad emitted in both windings.
     */
    private static void glowDisc(
            final PackVertices builder,
            final float cx,
            final float cy,
            final float cz,
            final float r,
            final float alpha) {
        // Ring k spans radius r·k/4 to r·(k+1)/4; the first ring's inner radius is 0, so it closes
        // at the centre.
        for (int ring = 0; ring < GLOW_RINGS; ring++) {
            final float in = r * ring / GLOW_RINGS;
            final float out = r * (ring + 1) / GLOW_RINGS;
            final float inAlpha = glowFade(alpha, ring);
            final float outAlpha = glowFade(alpha, ring + 1);

            for (int i = 0; i < GLOW_SLICES; i++) {
                final float ix0 = cx + GLOW_COS[i] * in;
                final float iz0 = cz + GLOW_SIN[i] * in;
                final float ix1 = cx + GLOW_COS[i + 1] * in;
                final float iz1 = cz + GLOW_SIN[i + 1] * in;
                final float ox0 = cx + GLOW_COS[i] * out;
                final float oz0 = cz + GLOW_SIN[i] * out;
                final float ox1 = cx + GLOW_COS[i + 1] * out;
                final float oz1 = cz + GLOW_SIN[i + 1] * out;

                // The first four vertices go inner, inner, outer, outer; the next four repeat the
                // same quad in reverse order.
                builder.add(ix0, cy, iz0, GLOW_R, GLOW_G, GLOW_B, inAlpha);
                builder.add(ix1, cy, iz1, GLOW_R, GLOW_G, GLOW_B, inAlpha);
                builder.add(ox1, cy, oz1, GLOW_R, GLOW_G, GLOW_B, outAlpha);
                builder.add(ox0, cy, oz0, GLOW_R, GLOW_G, GLOW_B, outAlpha);
                builder.add(ix1, cy, iz1, GLOW_R, GLOW_G, GLOW_B, inAlpha);
                builder.add(ix0, cy, iz0, GLOW_R, GLOW_G, GLOW_B, inAlpha);
                builder.add(ox0, cy, oz0, GLOW_R, GLOW_G, GLOW_B, outAlpha);
                builder.add(ox1, cy, oz1, GLOW_R, GLOW_G, GLOW_B, outAlpha);
            }
        }
    }

    private static float glowFade(final float alpha, final int ring) {
        // Quadratic fall-off: ring 0 keeps full alpha, ring 1 keeps 0.5625, ring 2 keeps 0.25,
        // ring 3 keeps 0.0625, and the rim reaches 0.
        final float toRim = 1.0f - (float) ring / GLOW_RINGS;
        return alpha * toRim * toRim;
    }

    /**
     * The ribbon as layered strips of decreasing width, the innermost drawn
     * white; each quad emitted in both windings.
     */
    private static void layeredRibbon(
            final PackVertices builder,
            final Strike strike,
            final BoltShape.Channel channel,
            final float ox,
            final float oy,
            final float oz,
            final float age,
            final float seen) {

        final int n = channel.size();
        if (n < 2) {
            return;
        }

        final float[] arrival = channel.arrival();
        final int depth = channel.depth();
        if (strike.channelBrightness(depth, arrival[0], age) * seen < MIN_LIGHT) {
            return;
        }

        final float width = CORE_HALF_WIDTH * (float) Math.pow(BRANCH_WIDTH, depth);
        final int layers = LAYER_WIDTH.length;

        // The previous station, per layer: left xyz, right xyz, alpha - seven floats.
        final float[] prev = new float[layers * 7];
        float sideX = 0.0f;
        float sideY = 0.0f;
        float sideZ = 1.0f;

        for (int i = 0; i < n; i++) {
            final float px = ox + channel.x(i);
            final float py = oy + channel.y(i);
            final float pz = oz + channel.z(i);

            final int a = Math.max(0, i - 1);
            final int b = Math.min(n - 1, i + 1);
            final float tx = channel.x(b) - channel.x(a);
            final float ty = channel.y(b) - channel.y(a);
            final float tz = channel.z(b) - channel.z(a);
            final float cx = ty * pz - tz * py;
            final float cy = tz * px - tx * pz;
            final float cz = tx * py - ty * px;
            final float cl = Mth.sqrt(cx * cx + cy * cy + cz * cz);
            if (cl > 1.0e-6f) {
                sideX = cx / cl;
                sideY = cy / cl;
                sideZ = cz / cl;
            }

            final float distance = Mth.sqrt(px * px + py * py + pz * pz);
            final float along = (float) i / (n - 1);
            final float taper = depth == 0 ? 1.0f : 1.0f - BRANCH_WIDTH * along;
            final float fade = depth == 0 ? 1.0f : 1.0f - 0.85f * along;
            final float half = Math.max(width * taper, distance * MIN_CORE_ANGLE) * HALO;

            // Light below MIN_LIGHT is zeroed; this path has no halving step, unlike alpha.
            float light = strike.channelBrightness(depth, arrival[i], age) * seen * fade;
            if (light < MIN_LIGHT) {
                light = 0.0f;
            }

            for (int l = 0; l < layers; l++) {
                // Example with a 2-block half-width: the layers span 1.2, 0.4 and 0.25 blocks on
                // each side.
                final float h = half * LAYER_WIDTH[l];

                // Each inner layer is scaled slightly toward the camera so the
                // layers sort consistently instead of flickering.
                final float k = 1.0f - LAYER_NEARER * l;
                // Scaling the camera-relative point by k moves it toward the camera along its line
                // of sight: k is 1, 0.997 and 0.994 for the three layers.
                final float lx = (px - sideX * h) * k;
                final float ly = (py - sideY * h) * k;
                final float lz = (pz - sideZ * h) * k;
                final float rx = (px + sideX * h) * k;
                final float ry = (py + sideY * h) * k;
                final float rz = (pz + sideZ * h) * k;
                final float alpha = Math.min(light * LAYER_LIGHT[l], 1.0f);
                final boolean core = l == layers - 1;
                final float r = core ? 1.0f : CHANNEL_R;
                final float g = core ? 1.0f : CHANNEL_G;
                final float bl = core ? 1.0f : CHANNEL_B;

                final int o = l * 7;
                // Same joining rule as ribbon, applied per layer against that layer's own previous
                // station.
                if (i > 0 && (prev[o + 6] > 0.0f || alpha > 0.0f)) {
                    // Order is previous right, previous left, this left, this right, followed by
                    // the same quad reversed.
                    builder.add(prev[o + 3], prev[o + 4], prev[o + 5], r, g, bl, prev[o + 6]);
                    builder.add(prev[o], prev[o + 1], prev[o + 2], r, g, bl, prev[o + 6]);
                    builder.add(lx, ly, lz, r, g, bl, alpha);
                    builder.add(rx, ry, rz, r, g, bl, alpha);

                    builder.add(prev[o], prev[o + 1], prev[o + 2], r, g, bl, prev[o + 6]);
                    builder.add(prev[o + 3], prev[o + 4], prev[o + 5], r, g, bl, prev[o + 6]);
                    builder.add(rx, ry, rz, r, g, bl, alpha);
                    builder.add(lx, ly, lz, r, g, bl, alpha);
                }

                // Stores this station in the layer's slot of prev for the next station to join
                // against.
                prev[o] = lx;
                prev[o + 1] = ly;
                prev[o + 2] = lz;
                prev[o + 3] = rx;
                prev[o + 4] = ry;
                prev[o + 5] = rz;
                prev[o + 6] = alpha;
            }
        }
    }
}
