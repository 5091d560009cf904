package org.belnedex.dsurround.effects.precipitation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.lib.logging.IModLog;

/**
 * Builds the weather meshes on a worker thread ahead of the frame, and hands them to the frame
 * they were built for.
 * <p>
 * When what a frame asks for is not what was built ahead, the mesh is built again on the render
 * thread where it is drawn, and the reason is reported once.
 */
public final class DropMeshes implements AutoCloseable {

    /** How long {@link #await()} waits for the build under way. */
    static final long WAIT_NANOS = 2_000_000L;

    /** What is asked for, and the format of the quads it is built into. */
    public enum Kind {
        /**
         * Kinds that share a format also share one render-thread writer in now.
         */
        DROPS("the rain and snow", QuadWriter.Format.PARTICLE),
        DUST("the dust", QuadWriter.Format.PARTICLE),
        FLECKS("the snow flecks", QuadWriter.Format.PARTICLE),
        STREAKS("the window streaks", QuadWriter.Format.PARTICLE),
        SPOTS("the damp spots", QuadWriter.Format.POSITION_TEX_COLOR);

        final String description;
        final QuadWriter.Format format;

        Kind(final String description, final QuadWriter.Format format) {
            this.description = description;
            this.format = format;
        }
    }

    /**
     * Everything the weather meshes are built from.
     *
     * @param field   the rain and dust particles.
     * @param flecks  the snow flecks.
     * @param streaks the streaks on the window.
     * @param spots   the damp marks rain leaves beneath it.
     */
    public record Sources(PrecipitationField field, SnowFlecks flecks, WindowStreaks streaks, DampSpots spots) {

        /**
         * Whether the source behind a kind has anything to build.
         *
         * @param kind what is asked for.
         * @return {@code true} if there is anything of it to build.
         */
        boolean hasAny(final Kind kind) {
            return switch (kind) {
                case DROPS -> PrecipitationRenderer.hasAny(this.field, false);
                case DUST -> PrecipitationRenderer.hasAny(this.field, true);
                case FLECKS -> this.flecks.count() > 0;
                case STREAKS -> this.streaks.count() > 0;
                case SPOTS -> this.spots.count() > 0;
            };
        }

        /** Declares that the packed copies of the marks no longer match them; see {@link PackedMarks#invalidate()}. */
        public void marksChanged() {
            this.flecks.packed.invalidate();
            this.streaks.packed.invalidate();
            this.spots.packed.invalidate();
        }

        /** @return {@code true} if there is nothing here to build at all. */
        public boolean isEmpty() {
            return this.field.count() == 0 && this.flecks.count() == 0 && this.streaks.count() == 0
                    && this.spots.count() == 0;
        }
    }

    /**
     * The drawing settings a build reads.
     *
     * @param snowflakes the sprite of each flake shape.
     * @param largest    the size of the largest flake.
     * @param dust       the dust sprites.
     * @param scales     the size scales of the weathers.
     * @param rainColor  the color of the rain.
     * @param spot       the sprite of a damp mark.
     * @param gpuDrops   whether the rain, the snow and the dust are drawn on the GPU.
     */
    public record Style(List<Snowflakes.Flake> snowflakes, int largest, TextureAtlasSprite[] dust,
                        DropScales scales, RainColor rainColor, TextureAtlasSprite spot, boolean gpuDrops) {

        /**
         * Names the settings that differ from another style.
         *
         * @param other the settings asked for now.
         * @return the settings that moved, in a fixed order.
         */
        List<String> differences(final Style other) {
            final ArrayList<String> changed = new ArrayList<>();
            // The flake list and the dust array are compared by identity, so a new list with equal
            // contents still counts as a change.
            if (this.snowflakes != other.snowflakes) changed.add("snowflakes");
            if (this.largest != other.largest) changed.add("largest flake %d to %d".formatted(this.largest, other.largest));
            if (this.dust != other.dust) changed.add("dust sprites");
            if (!this.scales.equals(other.scales)) changed.add("scales %s to %s".formatted(this.scales, other.scales));
            if (!this.rainColor.equals(other.rainColor)) changed.add("rain color %s to %s".formatted(this.rainColor, other.rainColor));
            if (this.spot != other.spot) changed.add("damp spot sprite");
            if (this.gpuDrops != other.gpuDrops) changed.add("rain, snow and dust made on the GPU");
            return changed;
        }
    }

    /** Draws a finished set of quads. */
    @FunctionalInterface
    public interface Drawer {
        void draw(QuadWriter quads);
    }

    /** Why what the frame asked for was not what had been built ahead for it. */
    enum Behind {
        /** Nothing had been built ahead for this frame at all. */
        NOT_BUILT("nothing was built ahead for this frame"),
        /** The mesh built ahead had already been drawn this frame. */
        DRAWN_TWICE("the weather was drawn a second time this frame"),
        /** The build used other sources than the frame asks for. */
        OTHER_SOURCES("they were built from other drops, or other things they left"),
        /** The camera moved since the build began. */
        CAMERA_MOVED("the camera moved after the level began to be drawn"),
        /** The camera turned since the build began. */
        CAMERA_TURNED("the camera turned after the level began to be drawn"),
        /** The partial tick changed, so the interpolated drops are not the drops that were built. */
        PARTIAL_TICK("the partial tick changed after the level began to be drawn"),
        /** One of the drawing settings changed. */
        SETTINGS("the drawing settings changed"),
        /** The build was still running when its turn to be drawn came. */
        LATE("their build wasn't done in time");

        final String reason;

        Behind(final String reason) {
            this.reason = reason;
        }
    }

    /**
     * @param kind   why.
     * @param detail what exactly differed.
     */
    record Mismatch(Behind kind, String detail) {}

    /**
     * What a build reads, captured on the render thread before it starts.
     *
     * @param sources     the sources the build reads.
     * @param view        the frame's view.
     * @param partialTick the interpolation point.
     * @param style       the drawing settings the build reads.
     */
    record Request(Sources sources, PrecipitationRenderer.View view, float partialTick, Style style) {

        /**
         * How this request disagrees with what is asked for now.
         *
         * @param now what is asked for now.
         * @return the way it disagrees with it, or {@code null} if there is none.
         */
        @Nullable
        Mismatch mismatch(final Request now) {
            // The checks run in a fixed order, and only the first difference found is reported.
            if (!this.sources.equals(now.sources))
                return new Mismatch(Behind.OTHER_SOURCES, replaced(this.sources, now.sources));
            // Compares the camera's position and axes
            if (!this.view.position().equals(now.view.position()))
                return new Mismatch(Behind.CAMERA_MOVED, "from %s to %s".formatted(this.view.position(), now.view.position()));
            // The axes are compared exactly, so any change in a float counts as a turn.
            if (!(this.view.left().equals(now.view.left())
                    && this.view.up().equals(now.view.up())
                    && this.view.look().equals(now.view.look())))
                return new Mismatch(Behind.CAMERA_TURNED,
                        "look %s to %s, up %s to %s, left %s to %s".formatted(
                                text(this.view.look()), text(now.view.look()),
                                text(this.view.up()), text(now.view.up()),
                                text(this.view.left()), text(now.view.left())));
            // The partial tick is compared exactly, not within a tolerance.
            if (this.partialTick != now.partialTick)
                return new Mismatch(Behind.PARTIAL_TICK, "%s to %s".formatted(this.partialTick, now.partialTick));
            final List<String> changed = this.style.differences(now.style);
            if (!changed.isEmpty())
                return new Mismatch(Behind.SETTINGS, String.join(", ", changed));
            return null;
        }

        /** @return the sources that were replaced, by name. */
        private static String replaced(final Sources was, final Sources now) {
            final ArrayList<String> replaced = new ArrayList<>();
            if (was.field() != now.field()) replaced.add("the field");
            if (was.flecks() != now.flecks()) replaced.add("the snow flecks");
            if (was.streaks() != now.streaks()) replaced.add("the window streaks");
            if (was.spots() != now.spots()) replaced.add("the damp spots");
            return String.join(", ", replaced) + " replaced";
        }

        /** @return a vector as {@code (x, y, z)}. */
        private static String text(final Vector3f v) {
            return "(" + v.x + ", " + v.y + ", " + v.z + ")";
        }
    }

    /**
     * What one frame draws with; its request is made only when it is first wanted.
     */
    public final class Frame {

        private final Sources sources;
        private final Camera camera;
        private final float partialTick;
        private final Style style;

        @Nullable
        private Request request;

        private Frame(final Sources sources, final Camera camera, final float partialTick, final Style style) {
            this.sources = sources;
            this.camera = camera;
            this.partialTick = partialTick;
            this.style = style;
        }

        /** @return the sources the frame will draw. */
        public Sources sources() {
            return this.sources;
        }

        /** @return the camera the frame will be drawn from. */
        public Camera camera() {
            return this.camera;
        }

        /** @return the interpolation point the frame will be drawn at. */
        public float partialTick() {
            return this.partialTick;
        }

        /** @return the drawing settings the frame will be drawn with. */
        public Style style() {
            return this.style;
        }

        /**
         * What is asked for, made once the first time it is wanted.
         *
         * @return what is asked for.
         */
        Request request() {
            // The view is read from the camera at the first draw, not when the frame is made.
            // Every kind drawn in the frame then compares against that same view.
            if (this.request == null)
                this.request = new Request(this.sources, PrecipitationRenderer.View.of(this.camera, DropMeshes.this.projection.get()), this.partialTick, this.style);
            return this.request;
        }
    }

    private static final Kind[] KINDS = Kind.values();

    private final IModLog logger;
    private final Supplier<@Nullable Matrix4fc> projection;
    /**
     * Each reason is logged at most once for the life of this holder.
     */
    private final EnumSet<Behind> reported = EnumSet.noneOf(Behind.class);
    /** The quads built ahead on the worker thread, one for each kind. */
    private final QuadWriter[] ahead = new QuadWriter[KINDS.length];
    /**
     * There is one writer per format, not per kind. A render-thread rebuild overwrites the
     * previous kind's quads, so they are drawn right after building.
     */
    private final QuadWriter[] now = new QuadWriter[QuadWriter.Format.values().length];
    /**
     * This marks the kinds whose ahead mesh the current frame has already used. A second draw of
     * the same kind reports DRAWN_TWICE and is built again.
     */
    private final boolean[] taken = new boolean[KINDS.length];

    /** What the pending build was built from. */
    @Nullable
    private Request request;
    /** The build under way, or {@code null} when there is none. */
    @Nullable
    private CompletableFuture<Void> pending;

    /** Draws that used the mesh built ahead since the last {@link #aheadShare()}. */
    private int drawnAhead;
    /** Draws that had to build again on the render thread since the last {@link #aheadShare()}. */
    private int drawnBehind;

    /**
     * Creates a holder without a projection.
     *
     * @param logger where mismatches are reported.
     */
    public DropMeshes(final IModLog logger) {
        this(logger, () -> null);
    }

    public DropMeshes(final IModLog logger, final Supplier<@Nullable Matrix4fc> projection) {
        this.logger = logger;
        this.projection = projection;

        for (final Kind kind : KINDS)
            this.ahead[kind.ordinal()] = new QuadWriter(kind.format);
        for (final QuadWriter.Format format : QuadWriter.Format.values())
            this.now[format.ordinal()] = new QuadWriter(format);
    }

    /**
     * Starts building the meshes for the frame about to be drawn, and returns.
     *
     * @param sources     the sources the frame will draw.
     * @param camera      the camera the frame will be drawn from.
     * @param partialTick the interpolation point the frame will be drawn at.
     * @param style       the drawing settings.
     * @param executor    where the build runs.
     */
    public void begin(final Sources sources, final Camera camera, final float partialTick, final Style style, final Executor executor) {
        // This waits for the previous build and clears taken and request first. Without it two
        // builds could write into the same ahead writers at once.
        discard();
        // When the sources are empty, request stays null and no build is started.
        if (sources.isEmpty())
            return;

        final Request request = new Request(sources, PrecipitationRenderer.View.of(camera, this.projection.get()),
                partialTick, style);
        this.request = request;
        // The worker writes into the ahead writers. The render thread reads them only after
        // mismatch has found the build done and join has collected it.
        this.pending = CompletableFuture.runAsync(() -> build(request), executor);
    }

    /**
     * Builds every kind for the request; when drops are drawn on the GPU, only packs the sources.
     */
    private void build(final Request request) {
        // With drops made on the GPU, the sources are packed around the camera and no quads are
        // written.
        if (request.style().gpuDrops()) {
            pack(request);
            return;
        }

        for (final Kind kind : KINDS)
            build(kind, this.ahead[kind.ordinal()], request);
    }

    /**
     * Packs every source around the request's camera position.
     *
     * @param request the request to pack for.
     */
    static void pack(final Request request) {
        final Sources sources = request.sources();
        final Vec3 cam = request.view().position();

        sources.field().packed(cam.x, cam.y, cam.z);
        sources.flecks().packed(cam.x, cam.y, cam.z);
        sources.streaks().packed(cam.x, cam.y, cam.z);
        sources.spots().packed(cam.x, cam.y, cam.z);
    }

    /**
     * Builds one kind's quads for a request.
     *
     * @param kind    what to build.
     * @param quads   where to build.
     * @param request the request being met.
     */
    static void build(final Kind kind, final QuadWriter quads, final Request request) {
        final Sources sources = request.sources();
        final Style style = request.style();
        final PrecipitationRenderer.View view = request.view();
        final float partialTick = request.partialTick();

        switch (kind) {
            case DROPS, DUST -> PrecipitationRenderer.build(sources.field(), quads, view,
                    partialTick, kind == Kind.DUST, style.snowflakes(), style.largest(),
                    style.dust(), style.scales(), style.rainColor());
            case FLECKS -> PrecipitationRenderer.build(sources.flecks(), quads, view,
                    partialTick, style.snowflakes(), style.largest(), style.scales().snow());
            case STREAKS -> PrecipitationRenderer.build(sources.streaks(), quads, view, partialTick, style.rainColor());
            case SPOTS -> PrecipitationRenderer.build(sources.spots(), quads, view, partialTick, style.spot());
        }
    }

    /** Makes the frame to draw with. */
    public Frame frame(final Sources sources, final Camera camera, final float partialTick, final Style style) {
        return new Frame(sources, camera, partialTick, style);
    }

    /**
     * Draws the mesh built ahead for {@code kind}, or builds it on the spot when that mesh does not
     * fit the frame.
     *
     * @param kind   what is to be drawn.
     * @param frame  the frame it is drawn in.
     * @param drawer what draws the quads.
     * @return the number of quads, or 0 if there was nothing to draw.
     */
    public int draw(final Kind kind, final Frame frame, final Drawer drawer) {
        // A kind with nothing to draw returns early and counts toward neither share in aheadShare.
        if (!frame.sources().hasAny(kind))
            return 0;

        final Request now = frame.request();
        final Mismatch mismatch = mismatch(kind, now);
        if (mismatch != null) {
            this.drawnBehind++;
            report(mismatch);
            // The kind is marked as taken so that a later draw of it in the same frame rebuilds
            // too, rather than drawing the ahead mesh on top of this one.
            if (mismatch.kind() == Behind.LATE)
                this.taken[kind.ordinal()] = true;
            final QuadWriter quads = this.now[kind.format.ordinal()];
            build(kind, quads, now);

            return draw(quads, drawer);
        }

        // Wait for the build before handing over its mesh
        join();
        this.drawnAhead++;
        this.taken[kind.ordinal()] = true;
        return draw(this.ahead[kind.ordinal()], drawer);
    }

    /**
     * Whether what is asked now is not what was built, and why.
     *
     * @return the way it disagrees with what is asked now, or {@code null} if there is none.
     */
    @Nullable
    Mismatch mismatch(final Kind kind, final Request now) {
        // NOT_BUILT and DRAWN_TWICE are checked before the request comparison, and LATE is checked
        // last. A mesh that would be rejected anyway is therefore never reported as late.
        if (this.request == null)
            return new Mismatch(Behind.NOT_BUILT, kind.description);
        if (this.taken[kind.ordinal()])
            return new Mismatch(Behind.DRAWN_TWICE, kind.description);
        final Mismatch mismatch = this.request.mismatch(now);
        if (mismatch != null)
            return mismatch;
        if (this.pending != null && !this.pending.isDone())
            return new Mismatch(Behind.LATE, kind.description);

        return null;
    }

    /** Waits a short while for the build under way to finish. */
    public void await() {
        final CompletableFuture<Void> running = this.pending;
        if (running == null || running.isDone())
            return;
        try {
            // The wait is bounded at 2 ms. Past that the frame goes on, and draw reports LATE.
            running.get(WAIT_NANOS, TimeUnit.NANOSECONDS);
        } catch (final TimeoutException | ExecutionException ignored) {
            // A build still running or failed is found out when it is drawn
        } catch (final InterruptedException ignored) {
            // The interrupt flag is restored so the caller's thread still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    private static int draw(final QuadWriter quads, final Drawer drawer) {
        // An empty writer is not handed to the drawer, but its quad count is still returned.
        if (quads.vertexCount() > 0)
            drawer.draw(quads);

        return quads.quadCount();
    }

    /**
     * Logs, once for each reason other than lateness, why a mesh was built again on the render thread.
     */
    void report(final Mismatch mismatch) {
        // LATE is never logged. Every other reason is logged the first time it occurs.
        if (mismatch.kind() != Behind.LATE && this.reported.add(mismatch.kind()))
            this.logger.info("Rain and snow built ahead were built again on the render thread: %s (%s)."
                    + " If the diagnostics show them seldom built ahead, please report this along with your mod list.",
                    mismatch.kind().reason, mismatch.detail());
    }

    /** Waits for the build under way to finish, rethrowing its failure. */
    private void join() {
        final CompletableFuture<Void> running = this.pending;
        if (running == null)
            return;
        // pending is cleared before joining, so the discard below does not join the same failed
        // build a second time.
        this.pending = null;
        try {
            running.join();
        } catch (final CompletionException e) {
            // Nothing built ahead can be trusted after a failure
            discard();
            // The cause is unwrapped so the original unchecked exception or Error propagates. A
            // checked cause stays wrapped in the CompletionException.
            if (e.getCause() instanceof final RuntimeException failure)
                throw failure;
            if (e.getCause() instanceof final Error error)
                throw error;
            throw e;
        }
    }

    /**
     * Waits for any build under way and forgets what was built ahead.
     */
    public void discard() {
        final CompletableFuture<Void> running = this.pending;
        this.pending = null;
        if (running != null) {
            try {
                // Failures are ignored here because what the build produced is thrown away.
                running.join();
            } catch (final CompletionException ignored) {}
        }

        for (int i = 0; i < KINDS.length; i++)
            this.taken[i] = false;
        this.request = null;
    }

    /**
     * The share of draws that used the mesh built ahead, and resets the counts.
     *
     * @return the share, or {@code NaN} if nothing was drawn.
     */
    public float aheadShare() {
        final int total = this.drawnAhead + this.drawnBehind;
        // With 3 draws ahead and 1 behind the share is 0.75. The counts reset on every call, even
        // when the result is NaN.
        final float share = total == 0 ? Float.NaN : (float) this.drawnAhead / total;
        this.drawnAhead = 0;
        this.drawnBehind = 0;

        return share;
    }

    /** Waits for any build under way and releases the quad writers. */
    @Override
    public void close() {
        // This waits for the worker before closing, so it cannot be writing into a writer that is
        // closed.
        discard();

        for (final QuadWriter quads : this.ahead)
            quads.close();
        for (final QuadWriter quads : this.now)
            quads.close();
    }
}
