package org.belnedex.dsurround.effects.precipitation;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.belnedex.dsurround.effects.QuadWriter;

/**
 * Builds the quad batches for precipitation drops, snow flecks, window streaks
 * and damp spots. All positions are written relative to the camera.
 */
final class PrecipitationRenderer {

    /**
     * Shortest rain streak, in blocks, before the rain scale is applied.
     */
    static final float RAIN_MIN_LENGTH = 0.35f;
    /**
     * Extra streak length at the largest drop size.
     */
    static final float RAIN_LENGTH_RANGE = 0.65f;
    /**
     * Narrowest rain streak half width, in blocks.
     */
    static final float RAIN_MIN_HALF_WIDTH = 0.015f;
    /**
     * Extra half width at the largest drop size.
     */
    static final float RAIN_HALF_WIDTH_RANGE = 0.015f;
    /**
     * Lowest streak alpha; the size scales up from here.
     */
    static final float RAIN_MIN_ALPHA = 0.25f;
    /**
     * Extra alpha at the largest drop size.
     */
    static final float RAIN_ALPHA_RANGE = 0.25f;

    /**
     * Smallest snow flake half size, in blocks.
     */
    static final float SNOW_MIN_HALF_SIZE = 0.05f;
    /**
     * Extra flake size at the largest drop size.
     */
    static final float SNOW_HALF_SIZE_RANGE = 0.07f;
    /**
     * Alpha of a fully faded-in snow flake.
     */
    static final float SNOW_ALPHA = 0.9f;
    // how fast snow flakes turn
    static final float SNOW_SPIN = 0.25f;

    /**
     * Smallest dust quad half size, in blocks.
     */
    static final float DUST_MIN_HALF_SIZE = 0.5f;
    /**
     * Extra grain size at the largest drop size.
     */
    static final float DUST_HALF_SIZE_RANGE = 0.6f;
    /**
     * Alpha of a fully faded-in dust grain.
     */
    static final float DUST_ALPHA = 0.22f;
    /**
     * How far a grain's colour is blended toward white.
     */
    static final float DUST_PALENESS = 0.25f;
    // how fast dust grains turn
    static final float DUST_SPIN = 0.10f;

    /**
     * Dust closer to the eye than this many blocks is hidden; it fades back in
     * over {@link #DUST_NEAR_FADE} blocks beyond.
     */
    static final float DUST_NEAR_HIDDEN = 2.0f;
    /**
     * With these values, a grain 2.75 blocks from the eye draws at half strength and one 3.5
     * blocks away draws fully.
     */
    static final float DUST_NEAR_FADE = 1.5f;

    /**
     * Extra room added to the largest drop extent before a drop counts as
     * behind the camera.
     */
    static final float BEHIND_SPARE = 0.9f;

    /**
     * Where the thinning begins, as a fraction of the radius from zero.
     */
    static final float THIN_FROM_SHARE = 0.33333334f;
    /**
     * Share of the drops that still draws at the edge of the radius.
     */
    static final float THIN_KEEP_AT_EDGE = 0.2f;
    /**
     * Width of the band over which a thinned drop fades between shown and gone.
     */
    static final float THIN_FADE = 0.1f;

    /**
     * Texture coordinate written for quads without a sprite.
     */
    static final float NO_TEXTURE = -1f;
    /**
     * Horizontal distance, in blocks, over which drops fade out toward the edge
     * of the field's radius.
     */
    static final float EDGE_FADE = 2.0f;

    /**
     * Smallest window streak bead half size, in blocks.
     */
    static final float STREAK_BEAD_MIN_HALF_SIZE = 0.018f;
    /**
     * Extra bead half size per unit of streak size.
     */
    static final float STREAK_BEAD_HALF_SIZE_RANGE = 0.017f;
    /**
     * Alpha of a fully faded-in bead.
     */
    static final float STREAK_BEAD_ALPHA = 0.6f;
    /**
     * Trail width as a fraction of the bead's half size.
     */
    static final float STREAK_TRAIL_WIDTH = 0.45f;
    /**
     * Trail alpha as a fraction of the bead's.
     */
    static final float STREAK_TRAIL_ALPHA = 0.5f;

    private PrecipitationRenderer() {
    }

    /**
     * The camera position and axes the billboards stand in, with the frustum's
     * side planes when a projection was available.
     */
    record View(Vec3 position, Vector3f left, Vector3f up, Vector3f look, @Nullable Sides sides) {

        /**
         * Camera-space axes, turned into world space by the camera rotation; forward is negative
         * z.
         */
        private static final Vector3fc FORWARDS = new Vector3f(0, 0, -1);
        private static final Vector3fc UP = new Vector3f(0, 1, 0);
        private static final Vector3fc LEFT = new Vector3f(-1, 0, 0);

        /**
         * No frustum: cull the hemisphere behind the view and nothing finer.
         */
        View(Vec3 position, Vector3f left, Vector3f up, Vector3f look) {
            this(position, left, up, look, null);
        }

        static View of(Camera camera) {
            return of(camera, null);
        }

        /**
         * The camera's frame, plus the frustum side planes when a projection is
         * given.
         */
        static View of(Camera camera, @Nullable Matrix4fc projection) {
            Quaternionf rotation = camera.rotation();
            // Only the view rotation goes into the planes, without translation, so they test
            // camera-relative points like every position built here.
            Sides sides = projection == null ? null : Sides.of(projection, camera.getViewRotationMatrix(new Matrix4f()));
            return new View(
                    camera.position(),
                    LEFT.rotate(rotation, new Vector3f()),
                    UP.rotate(rotation, new Vector3f()),
                    FORWARDS.rotate(rotation, new Vector3f()),
                    sides);
        }

        /**
         * Whether a camera-relative point is not behind the camera and, when side
         * planes are known, inside them, both allowing the given margin.
         */
        boolean sees(float x, float y, float z, float margin) {
            return !PrecipitationRenderer.isBehind(x, y, z, look, margin)
                    && (sides == null || sides.contain(x, y, z, margin));
        }

        @Override
        public @Nullable Sides sides() {
            return sides;
        }
    }

    /**
     * The four side planes of the combined projection and view rotation, packed
     * four floats per plane.
     */
    record Sides(float[] planes) {

        /**
         * Extra margin per block of distance from the camera.
         */
        static final float SLACK = 0.05f;
        /**
         * Indices 0 to 3 select JOML's left, right, bottom and top planes; near and far are left
         * out, so nothing is culled by depth here.
         */
        private static final int[] EDGES = {
                0, // left
                1, // right
                2, // bottom
                3 // top
        };

        static @Nullable Sides of(Matrix4fc projection, Matrix4fc viewRotation) {
            // The projection applies after the view rotation, since JOML's mul puts its argument
            // on the right.
            Matrix4f vp = new Matrix4f(projection).mul(viewRotation);
            float[] planes = new float[EDGES.length * 4];
            Vector4f plane = new Vector4f();
            for (int i = 0; i < EDGES.length; i++) {
                vp.frustumPlane(EDGES[i], plane);
                // no usable frustum, no side cull
                if (!plane.isFinite()) return null;
                // Plane i fills floats 4i to 4i + 3 as a, b, c and d of ax + by + cz + d.
                planes[i * 4] = plane.x;
                planes[i * 4 + 1] = plane.y;
                planes[i * 4 + 2] = plane.z;
                planes[i * 4 + 3] = plane.w;
            }
            return new Sides(planes);
        }

        /**
         * Whether a point lies within every side plane, allowing the margin plus
         * a slack that grows with the point's distance from the camera.
         */
        boolean contain(float x, float y, float z, float margin) {
            // The slack uses the sum of absolute coordinates, which is never less than the
            // straight distance. For a point at (10, 0, -20) with margin 1, reach is -(1 + 0.05 *
            // 30) = -2.5.
            float reach = -(margin + SLACK * (Math.abs(x) + Math.abs(y) + Math.abs(z)));
            float[] p = planes;
            for (int i = 0; i < p.length; i += 4) {
                // JOML's frustum plane normals point into the frustum, so a point on the inner
                // side of a plane gives a non-negative value.
                if (p[i] * x + p[i + 1] * y + p[i + 2] * z + p[i + 3] < reach) return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object other) {
            // A record's generated equals would compare the array by reference; this compares the
            // plane values.
            return other instanceof Sides s && Arrays.equals(planes, s.planes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(planes);
        }

        @Override
        public String toString() {
            return "Sides" + Arrays.toString(planes);
        }
    }

    /**
     * Whether the field holds drops for the pass: dust for a dust-only pass,
     * rain or snow otherwise.
     */
    static boolean hasAny(PrecipitationField field, boolean dustOnly) {
        PrecipitationField.Drops d = field.drops();
        // A dustCount below count means at least one rain or snow drop is present.
        return d.count > 0 && (dustOnly ? d.dustCount > 0 : d.dustCount < d.count);
    }

    /**
     * Writes the field's drops into the quad writer: only dust on a dust-only
     * pass, rain and snow otherwise.
     */
    static void build(PrecipitationField field, QuadWriter quads, View view, float partialTick, boolean dustOnly,
            List<Snowflakes.Flake> snowflakes, int largest, TextureAtlasSprite[] dust, DropScales scales, RainColor rainColor) {
        PrecipitationField.Drops d = field.drops();
        // The writer is begun with the pass's drop count before the empty check, so it is begun on
        // every call even when nothing draws.
        quads.begin(dustOnly ? d.dustCount : d.count - d.dustCount);
        if (!hasAny(field, dustOnly)) return;
        Vec3 cam = view.position();
        Vector3fc left = view.left();
        Vector3fc up = view.up();
        float radius = field.radius();
        float behindMargin = behindMargin(scales);

        // The spin angle grows with partialTick alone: at partialTick 1 snow turns 0.12 * 0.25 =
        // 0.03 radians and dust 0.15 * 0.10 = 0.015.
        float snowTurn = partialTick * 0.12f * SNOW_SPIN;
        float snowCos = Mth.cos(snowTurn);
        float snowSin = Mth.sin(snowTurn);
        float dustTurn = partialTick * 0.15f * DUST_SPIN;
        float dustCos = Mth.cos(dustTurn);
        float dustSin = Mth.sin(dustTurn);

        // the streak's head and tail share one rgb; only the alpha tapers
        // toward the transparent tail
        float rainRed = rainColor.red();
        float rainGreen = rainColor.green();
        float rainBlue = rainColor.blue();
        int rainTail = QuadWriter.color(rainRed, rainGreen, rainBlue, 0f);

        PackedDrops packed = field.packed(cam.x, cam.y, cam.z);
        float[] r = packed.data;
        // The anchor offset is taken in double before the cast, so positions far from the world
        // origin keep their float precision once they are made camera-relative.
        float px = (float) (packed.anchorX - cam.x);
        float py = (float) (packed.anchorY - cam.y);
        float pz = (float) (packed.anchorZ - cam.z);
        int t;
        int end;
        // Packed drops keep rain and snow first and dust after them, so each pass walks one
        // contiguous range.
        if (dustOnly) {
            t = packed.solid;
            end = packed.solid + packed.dust;
        } else {
            t = 0;
            end = packed.solid;
        }
        // each drop takes 20 floats
        for (t *= PackedDrops.RECORD, end *= PackedDrops.RECORD; t < end; t += PackedDrops.RECORD) {
            // Slots 0 to 2 hold the position relative to the anchor and slots 3 to 5 the motion
            // per tick, advanced here by partialTick.
            float ddx = r[t] + partialTick * r[t + 3] + px;
            float ddy = r[t + 1] + partialTick * r[t + 4] + py;
            float ddz = r[t + 2] + partialTick * r[t + 5] + pz;

            // The margin covers the largest quad any drop kind can reach, so a drop whose center
            // is just out of view but whose quad reaches in still draws.
            if (!view.sees(ddx, ddy, ddz, behindMargin)) continue;
            byte kind = (byte) r[t + 6];

            float fade = PrecipitationField.fade(kind, r[t + 8], r[t + 10], r[t + 9], partialTick);
            // horizontal distance from the camera; drops fade out toward the
            // edge of the radius
            float distSq = ddx * ddx + ddz * ddz;
            float dist = Mth.sqrt(distSq);
            // With radius 16, a drop 15 blocks away keeps half its fade and one at 16 or beyond
            // keeps none.
            fade *= Mth.clamp((radius - dist) / EDGE_FADE, 0f, 1f);
            if (!dustOnly) {
                // Rain and snow thin out with distance; dust instead fades near the eye.
                fade *= thinned(r[t + 11], dist, radius);
            } else {
                fade *= dustNearFade(ddx, ddy, ddz);
            }
            if (fade <= 0f) continue;

            int light = (int) r[t + 7];
            float size = r[t + 12];

            if (kind == PrecipitationField.DUST) {
                // dust
                TextureAtlasSprite sprite = dust[PackedDrops.variant(r[t + 13], dust.length)];
                float half = DUST_MIN_HALF_SIZE + DUST_HALF_SIZE_RANGE * size;
                // the grain's own orientation, turned further by the frame's spin
                float spinCos = r[t + 14];
                float spinSin = r[t + 15];
                // Angle addition turns the stored orientation by the frame's angle without calling
                // cos or sin per drop.
                float cos = spinCos * dustCos - spinSin * dustSin;
                float sin = spinSin * dustCos + spinCos * dustSin;
                // the grain's packed rgb, blended toward white
                int c = (int) r[t + 16];
                float red = Mth.lerp(DUST_PALENESS, ((c >> 16) & 0xFF) / 255f, 1f);
                float green = Mth.lerp(DUST_PALENESS, ((c >> 8) & 0xFF) / 255f, 1f);
                float blue = Mth.lerp(DUST_PALENESS, (c & 0xFF) / 255f, 1f);
                billboard(quads, ddx, ddy, ddz, left, up, cos, sin, half,
                        sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1(),
                        QuadWriter.color(red, green, blue, DUST_ALPHA * fade), light);
            } else if (kind == PrecipitationField.SNOW) {
                // snow
                float a = SNOW_ALPHA * fade;
                // each flake turns from its own stored orientation
                float spinCos = r[t + 14];
                float spinSin = r[t + 15];
                // Same angle addition as for dust, with the snow spin.
                float cos = spinCos * snowCos - spinSin * snowSin;
                float sin = spinSin * snowCos + spinCos * snowSin;
                float half = (SNOW_MIN_HALF_SIZE + SNOW_HALF_SIZE_RANGE * size) * scales.snow();
                // Without flake sprites, snow draws as plain untextured squares.
                if (snowflakes.isEmpty()) {
                    billboard(quads, ddx, ddy, ddz, left, up, cos, sin, half, NO_TEXTURE, NO_TEXTURE, NO_TEXTURE, NO_TEXTURE,
                            QuadWriter.color(1f, 1f, 1f, a), light);
                } else {
                    Snowflakes.Flake flake = snowflakes.get(PackedDrops.variant(r[t + 13], snowflakes.size()));
                    // sizes each flake relative to the largest one
                    half *= (float) flake.size() / largest;
                    billboard(quads, ddx, ddy, ddz, left, up, cos, sin, half,
                            flake.u0(), flake.v0(), flake.u1(), flake.v1(), QuadWriter.color(1f, 1f, 1f, a), light);
                }
            } else {
                // rain
                float length = rainLength(size, scales.rain());
                float halfWidth = rainHalfWidth(size, scales.rain());
                // Slots 14 to 16 hold the fall direction; the tail lies length times this vector
                // behind the head.
                float vx = r[t + 14];
                float vy = r[t + 15];
                float vz = r[t + 16];

                // the streak faces the camera: side is the fall direction crossed
                // with the direction to the drop
                float sx = vy * ddz - vz * ddy;
                float sy = vz * ddx - vx * ddz;
                float sz = vx * ddy - vy * ddx;
                float sideSq = sx * sx + sy * sy + sz * sz;
                // Looking straight along the fall direction, or at a drop sitting on the camera,
                // makes the cross product vanish; the camera's left axis then gives the streak its
                // width instead.
                if (sideSq > 1.0e-6f) {
                    float scale = halfWidth * Mth.invSqrt(sideSq);
                    sx *= scale;
                    sy *= scale;
                    sz *= scale;
                } else {
                    sx = left.x() * halfWidth;
                    sy = left.y() * halfWidth;
                    sz = left.z() * halfWidth;
                }

                // the tail trails away from the fall direction
                float tx = ddx - vx * length;
                float ty = ddy - vy * length;
                float tz = ddz - vz * length;

                float a = (RAIN_MIN_ALPHA + RAIN_ALPHA_RANGE * size) * fade;
                int head = QuadWriter.color(rainRed, rainGreen, rainBlue, a);
                // Head corners carry the drop's alpha and tail corners alpha zero, so the streak
                // fades along its length.
                quads.vertex(ddx - sx, ddy - sy, ddz - sz, NO_TEXTURE, NO_TEXTURE, head, light);
                quads.vertex(tx - sx, ty - sy, tz - sz, NO_TEXTURE, NO_TEXTURE, rainTail, light);
                quads.vertex(tx + sx, ty + sy, tz + sz, NO_TEXTURE, NO_TEXTURE, rainTail, light);
                quads.vertex(ddx + sx, ddy + sy, ddz + sz, NO_TEXTURE, NO_TEXTURE, head, light);
            }
        }
    }

    /**
     * Share of the drops drawn at that horizontal distance: all of them up to a
     * third of the radius, falling to {@link #THIN_KEEP_AT_EDGE} at the edge.
     */
    static float shareDrawn(float dist, float radius) {
        float from = radius * THIN_FROM_SHARE;
        float across = (dist - from) / (radius - from);
        // With radius 24, thinning starts at 8 blocks; at 16 blocks across is 0.5 and the share is
        // 0.6.
        return Mth.lerp(Mth.clamp(across, 0f, 1f), 1f, THIN_KEEP_AT_EDGE);
    }

    /**
     * A drop's fade against the thinning threshold: fully shown while its
     * thinning value is below the drawn share, gone a narrow band above it.
     */
    static float thinned(float thinning, float dist, float radius) {
        // With a share of 0.6, a thinning value of 0.6 or less draws fully, 0.65 draws at half and
        // 0.7 or more not at all.
        return Mth.clamp((shareDrawn(dist, radius) - thinning) / THIN_FADE + 1f, 0f, 1f);
    }

    /**
     * The fade a dust grain carries near the eye: gone within
     * {@link #DUST_NEAR_HIDDEN} blocks and whole again {@link #DUST_NEAR_FADE}
     * blocks further out.
     */
    static float dustNearFade(float dx, float dy, float dz) {
        // Unlike the edge fade, this uses the full distance with height included.
        return Mth.clamp((Mth.sqrt(dx * dx + dy * dy + dz * dz) - DUST_NEAR_HIDDEN) / DUST_NEAR_FADE, 0f, 1f);
    }

    /** Streak length for the drop size, scaled by the rain scale. */
    static float rainLength(float dropSize, float scale) {
        return (RAIN_MIN_LENGTH + RAIN_LENGTH_RANGE * dropSize) * scale;
    }

    /**
     * Streak half width for the drop size; a rain scale above one widens it by
     * its square root.
     */
    static float rainHalfWidth(float dropSize, float scale) {
        // A scale below one leaves the width alone; at size 1 and scale 4 the half width is 0.03 *
        // 2 = 0.06 blocks.
        return (RAIN_MIN_HALF_WIDTH + RAIN_HALF_WIDTH_RANGE * dropSize) * Mth.sqrt(Math.max(scale, 1f));
    }

    /**
     * The largest extent any drop kind can reach from its center, plus
     * {@link #BEHIND_SPARE}.
     */
    static float behindMargin(DropScales scales) {
        // Each kind is measured at size 1, where its quad is largest.
        float dust = DUST_MIN_HALF_SIZE + DUST_HALF_SIZE_RANGE;
        float rain = rainLength(1f, scales.rain());
        float snow = (SNOW_MIN_HALF_SIZE + SNOW_HALF_SIZE_RANGE) * scales.snow();
        return Math.max(dust, Math.max(rain, snow)) + BEHIND_SPARE;
    }

    /**
     * Whether a camera-relative point lies more than the margin behind the plane
     * through the camera facing the look direction.
     */
    static boolean isBehind(float x, float y, float z, Vector3fc look, float margin) {
        // The dot product with the look direction is the point's signed depth in front of the
        // camera.
        return x * look.x() + y * look.y() + z * look.z() < -margin;
    }

    /**
     * Writes a camera-facing square turned in the screen plane by the given
     * angle.
     */
    private static void billboard(QuadWriter quads, float x, float y, float z, Vector3fc left, Vector3fc up,
            float turnCos, float turnSin, float halfSize, float u0, float v0, float u1, float v1, int color, int light) {
        // The a and b vectors are the left and up axes turned by the angle and scaled to the half
        // size; the corner on the left-and-up side takes (u0, v0), putting u0 on the left and v0
        // at the top.
        float cos = turnCos * halfSize;
        float sin = turnSin * halfSize;
        float ax = left.x() * cos + up.x() * sin;
        float ay = left.y() * cos + up.y() * sin;
        float az = left.z() * cos + up.z() * sin;
        float bx = up.x() * cos - left.x() * sin;
        float by = up.y() * cos - left.y() * sin;
        float bz = up.z() * cos - left.z() * sin;
        quads.vertex(x - ax - bx, y - ay - by, z - az - bz, u1, v1, color, light);
        quads.vertex(x - ax + bx, y - ay + by, z - az + bz, u1, v0, color, light);
        quads.vertex(x + ax + bx, y + ay + by, z + az + bz, u0, v0, color, light);
        quads.vertex(x + ax - bx, y + ay - by, z + az - bz, u0, v1, color, light);
    }

    /**
     * Writes the snow flecks lying on block faces, each shrinking as its
     * remaining life runs out.
     */
    static void build(SnowFlecks flecks, QuadWriter quads, View view, float partialTick,
            List<Snowflakes.Flake> snowflakes, int largest, float scale) {
        quads.begin(flecks.count);
        Vec3 cam = view.position();
        // The largest flake's half size times the square root of two, which is the distance from a
        // square's center to its corner.
        float reach = (SNOW_MIN_HALF_SIZE + SNOW_HALF_SIZE_RANGE) * scale * Mth.SQRT_OF_TWO;
        for (int i = 0; i < flecks.count; i++) {
            float remaining = flecks.remaining(i, partialTick);
            if (remaining <= 0f) continue;
            float x = (float) (flecks.x[i] - cam.x);
            float y = (float) (flecks.y[i] - cam.y);
            float z = (float) (flecks.z[i] - cam.z);
            if (!view.sees(x, y, z, reach)) continue;

            float half = (SNOW_MIN_HALF_SIZE + SNOW_HALF_SIZE_RANGE * flecks.size[i]) * scale
                    * SnowFlecks.sizeFor(remaining);
            float u0 = NO_TEXTURE;
            float v0 = NO_TEXTURE;
            float u1 = NO_TEXTURE;
            float v1 = NO_TEXTURE;
            if (!snowflakes.isEmpty()) {
                // The clamp keeps the index in range when the stored variant is 1 or lies outside
                // [0, 1).
                int variant = Mth.clamp((int) (flecks.variant[i] * snowflakes.size()), 0, snowflakes.size() - 1);
                Snowflakes.Flake flake = snowflakes.get(variant);
                half *= (float) flake.size() / largest;
                u0 = flake.u0();
                v0 = flake.v0();
                u1 = flake.u1();
                v1 = flake.v1();
            }
            int color = QuadWriter.color(1f, 1f, 1f, SNOW_ALPHA * remaining);
            int light = flecks.light[i];
            // the square's corners, turned by the fleck's own angle
            float corner = half * Mth.SQRT_OF_TWO;
            float cu = flecks.turnCos[i] * corner;
            float cv = flecks.turnSin[i] * corner;
            byte face = flecks.face[i];
            fleckCorner(quads, face, x, y, z, cu, cv, u0, v0, color, light);
            fleckCorner(quads, face, x, y, z, -cv, cu, u0, v1, color, light);
            fleckCorner(quads, face, x, y, z, -cu, -cv, u1, v1, color, light);
            fleckCorner(quads, face, x, y, z, cv, -cu, u1, v0, color, light);
        }
    }

    /**
     * Writes the rain streaks running down block faces: a bead at the head and,
     * where there is room above it, a trail fading out toward its top.
     */
    static void build(WindowStreaks streaks, QuadWriter quads, View view, float partialTick, RainColor rainColor) {
        // Each streak writes up to two quads: the bead and its trail.
        quads.begin(streaks.count * 2);
        Vec3 cam = view.position();
        for (int i = 0; i < streaks.count; i++) {
            float fade = streaks.fade(i, partialTick);
            if (fade <= 0f) continue;
            float x = (float) (streaks.x[i] - cam.x);
            // Only the height is interpolated; a streak keeps its x and z while it runs down the
            // face.
            float y = (float) (Mth.lerp(partialTick, streaks.prevY[i], streaks.y[i]) - cam.y);
            float z = (float) (streaks.z[i] - cam.z);
            float trailTop = (float) (Mth.lerp(partialTick, streaks.prevTrailTop[i], streaks.trailTop[i]) - cam.y);
            float size = streaks.size[i];
            float half = STREAK_BEAD_MIN_HALF_SIZE + STREAK_BEAD_HALF_SIZE_RANGE * size;
            // The margin reaches the bead's corner plus any trail above the bead's center.
            if (!view.sees(x, y, z, half * Mth.SQRT_OF_TWO + Math.max(0f, trailTop - y))) continue;

            byte face = streaks.face[i];
            int light = streaks.light[i];
            float a = STREAK_BEAD_ALPHA * fade;
            int bead = QuadWriter.color(rainColor.red(), rainColor.green(), rainColor.blue(), a);
            fleckCorner(quads, face, x, y, z, -half, -half, NO_TEXTURE, NO_TEXTURE, bead, light);
            fleckCorner(quads, face, x, y, z, half, -half, NO_TEXTURE, NO_TEXTURE, bead, light);
            fleckCorner(quads, face, x, y, z, half, half, NO_TEXTURE, NO_TEXTURE, bead, light);
            fleckCorner(quads, face, x, y, z, -half, half, NO_TEXTURE, NO_TEXTURE, bead, light);

            // The trail starts at the bead's top edge and is drawn only while trailTop lies above
            // that edge.
            float trail = trailTop - y - half;
            if (trail > 0f) {
                float width = half * STREAK_TRAIL_WIDTH;
                int trailColor = QuadWriter.color(rainColor.red(), rainColor.green(), rainColor.blue(),
                        a * STREAK_TRAIL_ALPHA);
                int faded = QuadWriter.color(rainColor.red(), rainColor.green(), rainColor.blue(), 0f);
                fleckCorner(quads, face, x, y, z, -width, half, NO_TEXTURE, NO_TEXTURE, trailColor, light);
                fleckCorner(quads, face, x, y, z, width, half, NO_TEXTURE, NO_TEXTURE, trailColor, light);
                fleckCorner(quads, face, x, y, z, width, half + trail, NO_TEXTURE, NO_TEXTURE, faded, light);
                fleckCorner(quads, face, x, y, z, -width, half + trail, NO_TEXTURE, NO_TEXTURE, faded, light);
            }
        }
    }

    /**
     * Writes one corner of a quad lying flat on a block face: faces 1 and 2 lie
     * in the y-z plane, 3 and 4 in the x-y plane, anything else in the x-z plane.
     */
    private static void fleckCorner(QuadWriter quads, byte face, float x, float y, float z, float u, float v,
            float texU, float texV, int color, int light) {
        switch (face) {
            // On faces 1 to 4, v always runs along y, so streak offsets in v go up the face.
            case 1:
            case 2:
                quads.vertex(x, y + v, z + u, texU, texV, color, light);
                break;
            case 3:
            case 4:
                quads.vertex(x + u, y + v, z, texU, texV, color, light);
                break;
            default:
                quads.vertex(x + u, y, z + v, texU, texV, color, light);
                break;
        }
    }

    /**
     * Writes the damp spots as horizontal quads darkened by each spot's current
     * darkness.
     */
    static void build(DampSpots spots, QuadWriter quads, View view, float partialTick, TextureAtlasSprite sprite) {
        quads.begin(spots.count);
        Vec3 cam = view.position();
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        for (int i = 0; i < spots.count; i++) {
            float a = spots.darkness(i, partialTick);
            if (a <= 0f) continue;
            float x = (float) (spots.x[i] - cam.x);
            float y = (float) (spots.y[i] - cam.y);
            float z = (float) (spots.z[i] - cam.z);
            float cx = spots.cornerX[i];
            float cz = spots.cornerZ[i];
            if (!view.sees(x, y, z, Mth.sqrt(cx * cx + cz * cz))) continue;

            int color = QuadWriter.color(1f, 1f, 1f, a);
            // The corners are quarter turns of (cx, cz) in the x-z plane; the cull margin above is
            // their distance from the center.
            quads.vertex(x + cx, y, z + cz, u0, v0, color);
            quads.vertex(x - cz, y, z + cx, u0, v1, color);
            quads.vertex(x - cx, y, z - cz, u1, v1, color);
            quads.vertex(x + cz, y, z - cx, u1, v0, color);
        }
    }
}
