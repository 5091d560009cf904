package org.belnedex.dsurround.effects.footprints;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.config.FootprintStyle;
import org.belnedex.dsurround.config.TrackedGround;
import org.belnedex.dsurround.lib.compat.IrisCompat;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.runtime.weather.GroundWetness;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;

/**
 * Keeps the prints of one level at a time, oldest first; switching levels drops them all, and past
 * MAX the oldest print is dropped for each new one.
 */
public final class Footprints {
    public static final Identifier TEXTURE = Constants.asId("textures/footprints.png");
    public static final Identifier TRACKED_TEXTURE = Constants.asId("textures/footprints_tracked.png");

    // Translucent decal pipeline, depth-tested without depth writes.
    private static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.WORLD_TEXT_SNIPPET)
            .withLocation(Constants.asId("pipeline/footprints"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false, 1.0F, 10.0F))
            .build();

    /**
     * Memoized so each texture gets one RenderType that is built once and then reused; only
     * TEXTURE and TRACKED_TEXTURE are ever passed in.
     */
    private static final Function<Identifier, RenderType> RENDER_TYPE = Util.memoize(texture -> RenderType.create(
            "dsurround_footprints",
            RenderSetup.builder(PIPELINE)
                    .setOitPipelines(RenderPipelines.OIT_TEXT_POLYGON_OFFSET)
                    .withTexture("Sampler0", texture)
                    .useLightmap()
                    .sortOnUpload()
                    .createRenderSetup()
    ));

    // Ticks a plain print lasts on ground other than snow.
    static final float LIFE = 200.0F;
    // Ticks a plain print lasts on snow.
    static final float SNOW_LIFE = 1200.0F;
    // Extra aging per tick under full rain on ground fully open to the sky.
    static final float RAIN_AGING = 3.0F;
    // Peak alpha of a fresh print - translucent, so the ground colour reads through.
    static final float PEAK_ALPHA = 0.45F;
    // Alpha multiplier for prints tracked from carried ground.
    static final float TRACKED_STRENGTH = 1.6F;

    // Print quad: 0.5 block long along the stride, 0.25 block wide, before scaling.
    private static final float HALF_WIDTH = 0.125F;
    private static final float HALF_LENGTH = 0.25F;
    // Lift above the measured surface to keep the print from z-fighting with the ground.
    private static final float LIFT = 1.0F / 512.0F;

    /**
     * The ground check runs only every CHECK_INTERVAL ticks, so a print can outlive a changed or
     * unloaded block by up to 20 ticks.
     */
    private static final int CHECK_INTERVAL = 20;
    private static final int MAX = 1024;

    /**
     * Squared horizontal distance of 64 blocks; height difference from the camera is not counted.
     */
    private static final double DRAW_RANGE_SQ = 64.0 * 64.0;

    private static final class Print {
        final double x;
        final double y;
        final double z;
        // X/Z offsets of the four quad corners from the print's centre.
        final float[] corners = new float[8];
        final float u0;
        final float u1;
        final int light;
        // The block the print stands on, and what was there, so the print goes when that block changes.
        final BlockPos ground;
        final BlockState groundState;
        // How open to rain this spot is, taken when the print is made; speeds aging in rain.
        final float washing;
        // Ticks this print lasts.
        final float life;
        final int color;
        // Multiplies the print's alpha: 1.0 for a plain print, scaled by TRACKED_STRENGTH for a
        // tracked one. It still fades with age either way.
        final float strength;
        final boolean tracked;
        float age;

        Print(double x,
              double y,
              double z,
              float yawDegrees,
              float scale,
              FootprintStyle style,
              boolean rightFoot,
              int light,
              BlockPos ground,
              BlockState groundState,
              float washing,
              float life,
              int color,
              float strength,
              boolean tracked) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.u0 = style.u0(rightFoot);
            this.u1 = style.u1(rightFoot);
            this.light = light;
            this.ground = ground;
            this.groundState = groundState;
            this.washing = washing;
            this.life = life;
            this.color = color;
            this.strength = strength;
            this.tracked = tracked;

            // Scale multiplies both half-extents; at scale 2 the quad is 1 block long and 0.5
            // wide.
            layOut(this.corners, yawDegrees, HALF_WIDTH * scale, HALF_LENGTH * scale);
        }
    }

    // The quad's four corners, in the XZ plane, in quad order.
    static void layOut(float[] corners, float yawDegrees, float halfWidth, float halfLength) {
        // Minecraft yaw: 0 faces +Z.
        double yaw = Math.toRadians(yawDegrees);
        // Yaw 0 gives forward (0, 1) and right (-1, 0); yaw 90 gives forward (-1, 0).
        var forwardX = (float) -Math.sin(yaw);
        var forwardZ = (float) Math.cos(yaw);
        var rightX = -forwardZ;
        var rightZ = forwardX;

        float lx = forwardX * halfLength;
        float lz = forwardZ * halfLength;
        float wx = rightX * halfWidth;
        float wz = rightZ * halfWidth;

        // Front minus width, back minus width, back plus width, front plus width: consecutive
        // corners run round the rectangle, so they make one quad. Front corners get v 0 and back
        // corners v 1.
        corners[0] = lx - wx;
        corners[1] = lz - wz;
        corners[2] = -lx - wx;
        corners[3] = -lz - wz;
        corners[4] = -lx + wx;
        corners[5] = -lz + wz;
        corners[6] = lx + wx;
        corners[7] = lz + wz;
    }

    private final IWeatherSimulation weather;
    private final ArrayDeque<Print> prints = new ArrayDeque<>();
    /**
     * Counts down only on ticks that have prints.
     */
    private int untilCheck = CHECK_INTERVAL;
    /**
     * A weak reference, so this does not keep an unloaded level alive; it starts empty, so the
     * first call always records the level.
     */
    private WeakReference<Level> level = new WeakReference<>(null);

    public Footprints(IWeatherSimulation weather) {
        this.weather = weather;
    }

    // Lay a plain white print; it lasts longer on snow.
    void add(Level level,
             double x,
             double y,
             double z,
             float yawDegrees,
             float scale,
             FootprintStyle style,
             boolean rightFoot,
             BlockPos ground,
             BlockState groundState,
             boolean snowCovered) {
        // Snow life applies if the spot is snow-covered or the block has the snow tag.
        add(level, x, y, z, yawDegrees, scale, style, rightFoot, ground, groundState,
                snowCovered || groundState.is(BlockTags.SNOW) ? SNOW_LIFE : LIFE,
                0xFFFFFF, 1.0F, false);
    }

    // Lay a tracked print, coloured and timed by the carried ground.
    void addTracked(Level level,
                    double x,
                    double y,
                    double z,
                    float yawDegrees,
                    float scale,
                    FootprintStyle style,
                    boolean rightFoot,
                    BlockPos ground,
                    BlockState groundState,
                    TrackedGround carried,
                    float strength) {
        // For example, strength 1 gives a peak alpha of 0.45 * 1.6 = 0.72, about 183 of 255.
        add(level, x, y, z, yawDegrees, scale, style, rightFoot, ground, groundState, carried.life(),
                carried.color(), strength * TRACKED_STRENGTH, true);
    }

    private void add(Level level,
                     double x,
                     double y,
                     double z,
                     float yawDegrees,
                     float scale,
                     FootprintStyle style,
                     boolean rightFoot,
                     BlockPos ground,
                     BlockState groundState,
                     float life,
                     int color,
                     float strength,
                     boolean tracked) {
        // Switch levels first, so a print from a new level clears the old ones before the cap is
        // checked.
        inLevel(level);
        if (this.prints.size() >= MAX) {
            this.prints.pollFirst();
        }
        // Light and rain exposure are sampled once here and are not updated as the print ages.
        BlockPos pos = BlockPos.containing(x, y, z);
        int light = LightCoordsUtil.getLightCoords(level, pos);
        float washing = GroundWetness.openToRain(level, pos);
        // The ground position is made immutable because the caller's position may be reused and
        // changed.
        this.prints.addLast(new Print(x, y + LIFT, z, yawDegrees, scale, style, rightFoot, light, ground.immutable(),
                groundState, washing, life, color, strength, tracked));
    }

    // Ground wetness at the position - see GroundWetness.
    float wetness(Level level, BlockPos pos) {
        return GroundWetness.at(this.weather, level, pos);
    }

    public void tick(Level level) {
        inLevel(level);
        if (this.prints.isEmpty()) {
            return;
        }

        float rain = this.weather.precipitationLevel(level.getRainLevel(1.0F));
        // Pre-decrement: the check fires on every CHECK_INTERVAL-th tick, then the counter resets.
        boolean check = --this.untilCheck <= 0;
        if (check) {
            this.untilCheck = CHECK_INTERVAL;
        }

        Iterator<Print> it = this.prints.iterator();
        while (it.hasNext()) {
            Print print = it.next();
            print.age += agingRate(rain, print.washing);
            if (print.age >= print.life || (check && !groundHolds(level, print))) {
                it.remove();
            }
        }
    }

    private void inLevel(Level level) {
        // Compares by identity; a cleared reference never matches, so the prints are cleared.
        if (this.level.get() != level) {
            this.prints.clear();
            this.level = new WeakReference<>(level);
        }
    }

    // A print whose block has changed or is no longer loaded should disappear.
    private static boolean groundHolds(Level level, Print print) {
        // Compared with ==, which relies on block states being shared instances. An unloaded block
        // also removes the print.
        return level.isLoaded(print.ground) && level.getBlockState(print.ground) == print.groundState;
    }

    // One tick of aging, sped up by rain where the sky reaches the print.
    static float agingRate(float rain, float washing) {
        // For example, full rain on fully open ground ages a print 1 + 3 = 4 per tick, so a
        // 200-tick print lasts 50 ticks.
        return 1.0F + rain * washing * RAIN_AGING;
    }

    // Peak alpha at the start, fading quadratically to zero at the end of life.
    static float alphaAt(float lifeFraction) {
        // The fraction is clamped, so age past life gives 0. For example, 0.5 gives 0.45 * (1 -
        // 0.25) = 0.3375.
        float f = Math.min(1.0F, Math.max(0.0F, lifeFraction));
        return PEAK_ALPHA * (1.0F - f * f);
    }

    public int count() {
        return this.prints.size();
    }

    public void clear() {
        this.prints.clear();
    }

    // Each kind needs its own RenderType - a type holds one texture - so the two sets are
    // submitted separately; the tracked set only when a tracked print exists.
    public void submit(SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn while a shader pack is in use.
        if (this.prints.isEmpty() || IrisCompat.isShaderPackInUse()) {
            return;
        }
        submit(collector, camera, false);
        for (Print print : this.prints) {
            if (print.tracked) {
                submit(collector, camera, true);
                return;
            }
        }
    }

    private void submit(SubmitNodeCollector collector, CameraRenderState camera, boolean tracked) {
        double camX = camera.pos.x;
        double camY = camera.pos.y;
        double camZ = camera.pos.z;
        // The pose stack is a fresh identity, so vertices are placed relative to the camera, as
        // computed below.
        collector.submitCustomGeometry(new PoseStack(), RENDER_TYPE.apply(tracked ? TRACKED_TEXTURE : TEXTURE),
                (pose, consumer) -> {
                    Matrix4f matrix = pose.pose();
                    for (Print print : this.prints) {
                        if (print.tracked != tracked) {
                            continue;
                        }

                        // Camera-relative offsets keep the float vertex positions precise far from
                        // the world origin.
                        double dx = print.x - camX;
                        double dz = print.z - camZ;
                        if (dx * dx + dz * dz > DRAW_RANGE_SQ) {
                            continue;
                        }

                        // Capped at 255 because tracked strength can push the product past 1.0.
                        // Truncation makes very faint prints 0, and those are skipped.
                        int alpha = Math.min(255, (int) (alphaAt(print.age / print.life) * print.strength * 255.0F));
                        if (alpha <= 0) {
                            continue;
                        }
                        // Alpha takes the top byte; the print colour is expected to use only the
                        // low 24 bits.
                        int color = (alpha << 24) | print.color;

                        float x = (float) dx;
                        float y = (float) (print.y - camY);
                        float z = (float) dz;
                        float[] c = print.corners;
                        vertex(consumer, matrix, x + c[0], y, z + c[1], color, print.u0, 0.0F, print.light);
                        vertex(consumer, matrix, x + c[2], y, z + c[3], color, print.u0, 1.0F, print.light);
                        vertex(consumer, matrix, x + c[4], y, z + c[5], color, print.u1, 1.0F, print.light);
                        vertex(consumer, matrix, x + c[6], y, z + c[7], color, print.u1, 0.0F, print.light);
                    }
                });
    }

    private static void vertex(VertexConsumer consumer,
                               Matrix4f pose,
                               float x,
                               float y,
                               float z,
                               int color,
                               float u,
                               float v,
                               int light) {
        consumer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setLight(light);
    }

    /**
     * Holder idiom: the instance is resolved from the container on the first submitAll call, not
     * when this class loads.
     */
    private static final class Holder {
        static final Footprints INSTANCE = ContainerManager.resolve(Footprints.class);
    }

    public static void submitAll(SubmitNodeCollector collector, CameraRenderState camera) {
        Holder.INSTANCE.submit(collector, camera);
    }
}
