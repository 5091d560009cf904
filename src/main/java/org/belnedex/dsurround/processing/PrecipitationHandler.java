package org.belnedex.dsurround.processing;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.LevelProjection;
import org.belnedex.dsurround.effects.MeshDraw;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.particles.DSurroundParticleSprites;
import org.belnedex.dsurround.effects.particles.SoftParticles;
import org.belnedex.dsurround.effects.precipitation.AfterRainDrips;
import org.belnedex.dsurround.effects.precipitation.DampSpots;
import org.belnedex.dsurround.effects.precipitation.DropMeshes;
import org.belnedex.dsurround.effects.precipitation.DropScales;
import org.belnedex.dsurround.effects.precipitation.GpuDrops;
import org.belnedex.dsurround.effects.precipitation.GpuMarks;
import org.belnedex.dsurround.effects.precipitation.Landings;
import org.belnedex.dsurround.effects.precipitation.LevelColumns;
import org.belnedex.dsurround.effects.precipitation.PrecipitationField;
import org.belnedex.dsurround.effects.precipitation.PrecipitationShaders;
import org.belnedex.dsurround.effects.precipitation.RainColor;
import org.belnedex.dsurround.effects.precipitation.SnowFlecks;
import org.belnedex.dsurround.effects.precipitation.Snowflakes;
import org.belnedex.dsurround.effects.precipitation.WindowStreaks;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.platform.FeatureConflict;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.lib.threading.Worker;
import org.belnedex.dsurround.mixinutils.OptionalHook;
import org.belnedex.dsurround.runtime.oracle.IDimensionOracle;
import org.belnedex.dsurround.runtime.weather.DustStorms;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.RainSurfaceTally;
import org.belnedex.dsurround.runtime.weather.WindService;

/**
 * Drives all precipitation visuals: the field of falling drops and dust, damp spots, snow flecks, window streaks
 * and after-rain drips. The field is stepped on its own thread and the CPU meshes are built on another; rendering
 * draws them either from the built meshes or through the GPU path of {@link PrecipitationShaders}.
 */
public class PrecipitationHandler extends AbstractClientHandler {

    /**
     * Drops kept in the field at the default range; other ranges scale it by area.
     */
    static final int MAX_DROPS = 6000;

    /**
     * Caps for the marks at the default range; fitRange scales each by area in the same way as
     * MAX_DROPS.
     */
    static final int MAX_DAMP_SPOTS = 2048;
    static final int MAX_SNOW_FLECKS = 1024;
    static final int MAX_WINDOW_STREAKS = 384;

    /** How far below a streak's drip point the dripping water particle spawns. */
    static final double DRIP_BELOW_EDGE = 0.05;

    /** Turns the vanilla rain level into the precipitation level. */
    private final IWeatherSimulation weatherSimulation;
    /** Which surfaces rain sounds played on, for the diagnostics line. */
    private final RainSurfaceTally rainSurfaces;
    /** Which way the air is moving; fed to the field and to window streak seeding. */
    private final WindService windService;
    /** Whether particle weather belongs in this dimension. */
    private final IDimensionOracle dimensionInformation;
    /** Splashes, window seeding and dust sounds where drops land. */
    private final Landings landings;

    /** Where the drops fall. Reallocated when the configured range changes. */
    private PrecipitationField field = new PrecipitationField(MAX_DROPS);
    /**
     * The marks are replaced together with the field in fitRange, so a reference to one of them
     * held across a tick may point at a discarded instance.
     */
    private DampSpots dampSpots = new DampSpots(MAX_DAMP_SPOTS);
    private SnowFlecks snowFlecks = new SnowFlecks(MAX_SNOW_FLECKS);
    private WindowStreaks windowStreaks = new WindowStreaks(MAX_WINDOW_STREAKS);
    /** Drips that carry on after the rain stops. */
    private final AfterRainDrips drips = new AfterRainDrips();
    /** Whether dust storms were enabled on the last tick; a change resets the field's weather. */
    private boolean dustStorms;
    /** Drops drawn this frame, for the render timers. */
    private int dropsDrawn;

    /**
     * Its textures are reloaded on every resource reload except tag-only ones.
     */
    private final Snowflakes snowflakes;

    /** What each column does to a drop: where it may land, and under what overhang. */
    private final LevelColumns columns;

    /** CPU-path renderers for the built meshes. */
    private final MeshDraw dampSpotDraw = new MeshDraw("damp spots");
    /**
     * One MeshDraw per kind of built mesh, used only when the GPU path is off for the frame.
     */
    private final MeshDraw dustDraw = new MeshDraw("dust");
    private final MeshDraw dropDraw = new MeshDraw("rain and snow");
    private final MeshDraw fleckDraw = new MeshDraw("snow flecks");
    private final MeshDraw streakDraw = new MeshDraw("window streaks");
    /** The GPU path: the same passes, but billboarding from uploaded state rather than baked geometry. */
    private final GpuDrops gpuDrops = new GpuDrops(GpuDrops.Part.DROPS);
    /**
     * One GPU renderer per pass. releaseGpu closes all five together, so none is left holding
     * resources after the others are gone.
     */
    private final GpuDrops gpuDust = new GpuDrops(GpuDrops.Part.DUST);
    private final GpuMarks gpuFlecks = new GpuMarks(GpuMarks.Kind.FLECKS);
    private final GpuMarks gpuStreaks = new GpuMarks(GpuMarks.Kind.STREAKS);
    private final GpuMarks gpuSpots = new GpuMarks(GpuMarks.Kind.SPOTS);

    /** Steps the field off the client thread. */
    private final Executor stepper = Executors.newSingleThreadExecutor(Worker.threadFactory("Precipitation"));
    /** Builds the CPU meshes off the render thread. */
    private final Executor builder = Executors.newSingleThreadExecutor(Worker.threadFactory("PrecipitationQuads"));
    /** The mesh build in flight, and the frame it produces. */
    private final DropMeshes meshes;
    /** Randomizer handed to the field's step thread. */
    private final IRandomizer stepRandom = Randomizer.create(System.nanoTime());

    /**
     * Registers the render and reload listeners. The two executors are created with the handler
     * and each runs one thread.
     */
    public PrecipitationHandler(final IWeatherSimulation weatherSimulation,
                                final WindService windService,
                                final ISoundLibrary soundLibrary,
                                final IDimensionOracle dimensionInformation,
                                final ISeasonalInformation seasonalInformation,
                                final ITagLibrary tagLibrary,
                                final IBiomeLibrary biomeLibrary,
                                final RainSurfaceTally rainSurfaces,
                                final Configuration config,
                                final IModLog logger) {
        super("Precipitation Handler", config, logger);
        this.weatherSimulation = weatherSimulation;
        this.rainSurfaces = rainSurfaces;
        this.windService = windService;
        this.dimensionInformation = dimensionInformation;

        this.columns = new LevelColumns(seasonalInformation, biomeLibrary, tagLibrary,
                this.config.weatherOptions);
        this.landings = new Landings(tagLibrary, soundLibrary, this.config.weatherOptions);

        this.snowflakes = new Snowflakes(logger);
        this.meshes = new DropMeshes(logger, LevelProjection::get);

        // Draw in the weather stage of world rendering.
        IWorldRender.EVENT.register(this::render, IWorldRender.WEATHER);

        // Reload the snowflake textures on every reload that is not tags only.
        IReloadEvent.EVENT.register((resources, scope) -> {
            // Tag-only reloads leave the textures alone; every other scope reloads the snowflakes.
            if (scope != IReloadEvent.Scope.TAGS)
                this.snowflakes.reload();
        });
    }

    /**
     * Whether the handler has work this frame. The handler still runs its {@link #process(Player)} when this is
     * false: the after-rain drips keep ticking after the last drop falls.
     */
    public boolean isActive() {
        // Every gate must hold. The option and conflict gate comes first, and the same order is
        // mirrored by the diagnostics in gatherDiagnostics.
        return isEnabled(this.config.weatherOptions.precipitation.enableParticlePrecipitation,
                FeatureConflict.PARTICLE_WEATHER.isBlocked())
                && PrecipitationShaders.isAvailable()
                && OptionalHook.PRECIPITATION.status() != OptionalHook.Status.MISSING
                && OptionalHook.WORLD_EFFECTS.status() != OptionalHook.Status.MISSING
                && GameUtils.isInGame()
                && this.dimensionInformation.particleWeather();
    }

    /**
     * The off-switch plus the conflict gate: a weather mod drawing its own precipitation would be doubled over ours.
     */
    static boolean isEnabled(final boolean optionOn, final boolean weatherModInstalled) {
        // Both conditions are required: the option must be on and no conflicting weather mod may
        // be present.
        return optionOn && !weatherModInstalled;
    }

    @Override
    public void process(final Player player) {
        // Drop any mesh build left over from the last frame.
        this.meshes.discard();

        // Built from the current fields each time, so it always wraps whatever fitRange last
        // allocated.
        this.sources().marksChanged();

        // The option can switch off mid-session; the GPU resources would otherwise outlive the path using them.
        if (!this.config.weatherOptions.precipitation.gpuDrops || !gpuUsable())
            releaseGpu();

        // Read once, so the clearing below and the early return further down see the same answer.
        final boolean active = this.isActive();
        if (!active) {
            // Clearing happens before the camera check, so stale drops and marks never reappear
            // when the handler turns active again.
            this.field.clear();
            this.dampSpots.clear();
            this.snowFlecks.clear();
            this.windowStreaks.clear();
        }

        final Camera camera = GameUtils.getMC().gameRenderer.mainCamera();
        // Nothing below runs without a ready camera and a client level, not even the after-rain
        // drips.
        if (!camera.isInitialized() || !(player.level() instanceof final ClientLevel level))
            return;

        final Vec3 pos = camera.position();
        // Partial tick 1F takes the rain level at the end of the tick rather than an interpolated
        // one.
        final float rainLevel = this.weatherSimulation.precipitationLevel(level.getRainLevel(1F));

        // Set before the drips tick, because they query the columns.
        this.columns.setLevel(level);

        // The drips tick even when `active` is false.
        if (this.config.weatherOptions.precipitation.enableAfterRainDrips) {
            this.drips.tick(level, this.columns, pos.x, pos.y, pos.z, rainLevel, Randomizer.forThisThread());
        } else {
            this.drips.clear();
        }
        // The drips have ticked by now. Everything after this point needs the handler to be
        // active.
        if (!active)
            return;

        // Marks keep ageing even while the field is idle.
        this.dampSpots.tick();
        this.snowFlecks.tick();
        // Streaks drip water just below where they end.
        this.windowStreaks.tick(Randomizer.forThisThread(),
                (x, y, z) -> level.addParticle(ParticleTypes.DRIPPING_WATER, x, y - DRIP_BELOW_EDGE, z, 0, 0, 0));

        // The check uses this tick's rain level. While the field is idle, range changes and dust
        // storm toggles are not picked up until it wakes.
        if (this.field.isIdle(rainLevel)) {
            // Advancing an empty field is wasted work.
            this.field.idle();
            return;
        }

        final ParticleStatus particles = GameUtils.getGameSettings().particles().get();

        // fitRange runs before finish. After a range change, finish and the landing work therefore
        // see the freshly allocated field and marks, not the old ones.
        this.fitRange(this.config.weatherOptions.precipitation.precipitationRange);
        this.field.finish(this.columns);

        // Toggling dust storms changes the weather the field was built for.
        final boolean dustStorms = DustStorms.enabled(this.config.weatherOptions);
        // Only a change of the setting reaches the field. The flag starts false, so the first
        // active tick with dust storms enabled also counts as a change.
        if (dustStorms != this.dustStorms) {
            this.dustStorms = dustStorms;
            this.field.weatherChanged();
        }

        // One randomizer for this tick's landing work.
        final IRandomizer random = Randomizer.forThisThread();

        // Runs after finish, on the state the last step left behind.
        this.landings.splash(level, this.field, this.dampSpots, this.snowFlecks, this.windowStreaks, particles,
                random);

        // A minimal-particles client seeds no window streaks.
        if (particles != ParticleStatus.MINIMAL) {
            // The wind is read here and again for the step below.
            this.landings.seedWindows(level, this.columns, pos.x, pos.y, pos.z, rainLevel, this.windService.wind(),
                    this.windowStreaks, random);
        }

        // Dust sounds use only the horizontal position.
        this.landings.dustSound(level, this.field, this.columns, pos.x, pos.z, rainLevel, random);

        // Step the field on its own thread.
        this.field.start(this.columns, pos.x, pos.y, pos.z, rainLevel,
                density(this.config.weatherOptions.precipitation.precipitationDensity, particles),
                this.windService.wind(), this.stepRandom, this.stepper);
    }

    /**
     * The field's regional dust colour, or -1 when the handler is inactive.
     */
    public int regionalDustColor() {
        // -1 marks "no colour" whenever isActive is false, whatever state the field is in.
        return this.isActive() ? this.field.regionalDustColor() : -1;
    }

    @Override
    public void onDisconnect() {
        // The pending build goes first, so nothing keeps reading the field while it is cleared.
        this.meshes.discard();
        this.field.clear();
        this.dampSpots.clear();
        this.snowFlecks.clear();
        this.windowStreaks.clear();
        this.drips.clear();
        // Releases the level so the columns do not keep the old world.
        this.columns.setLevel(null);

        // GPU resources are released on every disconnect, whichever path was in use.
        releaseGpu();
    }

    private void releaseGpu() {
        // process calls this on every tick while the GPU path is off, so each close here runs
        // repeatedly.
        this.gpuDrops.close();
        this.gpuDust.close();
        this.gpuFlecks.close();
        this.gpuStreaks.close();
        this.gpuSpots.close();
    }

    /**
     * Follow a range change: the field and the marks are reallocated for the new area.
     */
    private void fitRange(final int range) {
        // The starting field is built without a range. If the configured range differs from its
        // radius, the first active tick reallocates here.
        if (this.field.radius() != range) {
            // The old field is cleared before it is dropped, and the new field and marks start
            // empty.
            this.field.clear();
            this.field = new PrecipitationField(capacityFor(range), range);
            this.dampSpots = new DampSpots(PrecipitationField.forArea(MAX_DAMP_SPOTS, range));
            this.snowFlecks = new SnowFlecks(PrecipitationField.forArea(MAX_SNOW_FLECKS, range));
            this.windowStreaks = new WindowStreaks(PrecipitationField.forArea(MAX_WINDOW_STREAKS, range));
        }
    }

    /**
     * How many drops a range calls for: {@link #MAX_DROPS} scaled by the area the range covers.
     */
    static int capacityFor(final int range) {
        // Drops and marks scale by the same forArea rule, so their ratio stays the same across
        // ranges.
        return PrecipitationField.forArea(MAX_DROPS, range);
    }

    /** The density the user asked for, with the ParticleStatus cap already applied. */
    static float density(final int densityPercent, final ParticleStatus particles) {
        // The percentage is clamped to 0..1 before the status cap. For example, 80% with DECREASED
        // gives 0.8 × 0.5 = 0.4, 150% with ALL gives 1.0, and a negative value gives 0. The switch
        // has no default, so it must name every ParticleStatus.
        return Mth.clamp(densityPercent / 100F, 0F, 1F) * switch (particles) {
            case ALL -> 1F;
            case DECREASED -> 0.5F;
            case MINIMAL -> 0.25F;
        };
    }

    /**
     * Starts building this frame's meshes, or discards them when there is nothing to draw.
     */
    public void beginFrame(final Camera camera, final float partialTick) {
        // Taken once, so the emptiness check and the build use the same objects.
        final DropMeshes.Sources sources = this.sources();

        // Discards any pending build when there is nothing to draw, so render does not wait on a
        // stale one.
        if (!this.isActive() || sources.isEmpty()) {
            this.meshes.discard();
            return;
        }

        // The build runs on the builder thread. render waits for it in await before reading the
        // frame.
        this.meshes.begin(sources, camera, partialTick, this.style(), this.builder);
    }

    private DropMeshes.Sources sources() {
        return new DropMeshes.Sources(this.field, this.snowFlecks, this.windowStreaks, this.dampSpots);
    }

    /** The dress the drops wear, for the builder and the GPU path alike. */
    private DropMeshes.Style style() {
        // Rebuilt on every call from the current options; beginFrame and render each make their
        // own.
        final var options = this.config.weatherOptions;

        return new DropMeshes.Style(
                this.snowflakes.flakes(GameUtils.getResourceManager()),
                this.snowflakes.largest(),
                DSurroundParticleSprites.DUST.sprites(),
                new DropScales(options.precipitation.rainDropScale / 100F,
                        options.precipitation.snowflakeScale / 100F),
                RainColor.ofTint(options.precipitation.rainTint),
                DSurroundParticleSprites.DAMP_SPOT.get(0, 1),
                options.precipitation.gpuDrops && gpuUsable());
    }

    /** Whether every shader of the GPU path is usable. */
    private static boolean gpuUsable() {
        // GPU_DUST is deliberately left out. When it is unusable, the dust falls back to the hard
        // GPU_DROPS shader instead of turning the GPU path off.
        return PrecipitationShaders.GPU_DROPS.isUsable()
                && PrecipitationShaders.GPU_MARKS.isUsable()
                && PrecipitationShaders.GPU_SPOTS.isUsable();
    }

    /** Whether the shader is drawing the weather this frame, and the vanilla weather overlay should yield. */
    public boolean replacesWeather() {
        // Only the DROPS shader is checked, because render bails out when it is unusable.
        return this.isActive() && PrecipitationShaders.DROPS.isUsable();
    }

    private void render() {
        // When this returns early, the vanilla weather overlay is not yielded either, so weather
        // is never missing from both.
        if (!this.replacesWeather())
            return;

        final Minecraft minecraft = GameUtils.getMC();
        final Camera camera = minecraft.gameRenderer.mainCamera();
        // false means the partial tick still advances while the game is paused.
        final float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        final RenderTarget target = minecraft.gameRenderer.mainRenderTarget();

        PrecipitationShaders.RENDER_TIMER.time(() -> {
            // Wait for the mesh build, timed on its own.
            PrecipitationShaders.WAIT_TIMER.time(this.meshes::await);

            // A fresh style, so a GPU toggle since beginFrame is decided on here.
            final DropMeshes.Style style = this.style();
            final DropMeshes.Frame frame = this.meshes.frame(this.sources(), camera, partialTick, style);

            // The damp spots first, beneath the drops.
            if (this.dampSpots.count() > 0) {
                // The spots shader must match style.gpuDrops(), since drawDampSpots picks its path
                // from the same flag.
                final ModShader spots = style.gpuDrops()
                        ? PrecipitationShaders.GPU_SPOTS
                        : PrecipitationShaders.DAMP_SPOTS;
                // An unusable spots shader skips only the spots; the drops still draw.
                if (spots.isUsable()) {
                    PrecipitationShaders.DAMP_SPOTS_TIMER.time(
                            () -> spots.run(
                                    () -> this.drawDampSpots(spots.pipeline(), target, frame),
                                    () -> {
                                    }),
                            this.dampSpots::count);
                }
            }

            final ModShader drops = PrecipitationShaders.DROPS;
            // Reset per frame. drawDust and drawDrops add to it, so the timer reports dust and
            // rain together.
            this.dropsDrawn = 0;

            // The count is read after the pass, once the draws have added to it.
            PrecipitationShaders.DROPS_TIMER.time(
                    () -> drops.run(() -> this.drawDrops(drops.pipeline(), target, frame), () -> {
                    }),
                    () -> this.dropsDrawn);
        }, this.field::count);
    }

    private void drawDrops(final RenderPipeline pipeline, final RenderTarget target,
                           final DropMeshes.Frame frame) {
        final Camera camera = frame.camera();
        final float partialTick = frame.partialTick();
        final DropMeshes.Style style = frame.style();

        final TextureManager textures = GameUtils.getTextureManager();
        final GpuTextureView lightmap = GameUtils.getMC().gameRenderer.lightmap();
        // One linear, clamp-to-edge sampler is shared by the dust and the drops for the lightmap.
        final GpuSampler lightmapSampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        // The dust first, then the rain and snow.
        this.drawDust(pipeline, target, frame, lightmap, lightmapSampler);

        final AbstractTexture snow = textures.getTexture(Snowflakes.TEXTURE);
        final Consumer<RenderPass> bind = pass -> {
            pass.setUniform("Sampler0", snow.getTextureView(), snow.getSampler());
            pass.setUniform("Sampler2", lightmap, lightmapSampler);
        };

        if (style.gpuDrops()) {
            final ModShader gpu = PrecipitationShaders.GPU_DROPS;
            // Taken so the GPU timer reports only this pass's drops and not the dust already
            // counted.
            final int before = this.dropsDrawn;
            PrecipitationShaders.GPU_DROPS_TIMER.time(
                    () -> gpu.run(
                            () -> this.dropsDrawn += this.gpuDrops.draw(this.field, gpu.pipeline(),
                                    target, camera, partialTick, style, bind),
                            () -> {
                            }),
                    () -> this.dropsDrawn - before);
        } else {
            // Only drops and dust are counted; flecks and streaks never add to dropsDrawn.
            this.dropsDrawn += this.meshes.draw(DropMeshes.Kind.DROPS, frame,
                    quads -> this.dropDraw.draw(quads, pipeline, target, bind));
        }

        // Used only on the GPU path; the CPU branches draw through the pipeline passed in.
        final ModShader marks = PrecipitationShaders.GPU_MARKS;
        // The snow flecks, on the GPU or from the built mesh.
        if (this.snowFlecks.count() > 0) {
            // Each frame follows the path chosen in style, whichever way it went.
            if (style.gpuDrops()) {
                marks.run(
                        () -> this.gpuFlecks.draw(this.snowFlecks, marks.pipeline(), target, camera, partialTick,
                                style, bind),
                        () -> {
                        });
            } else {
                this.meshes.draw(DropMeshes.Kind.FLECKS, frame,
                        quads -> this.fleckDraw.draw(quads, pipeline, target, bind));
            }
        }
        // The window streaks last.
        if (this.windowStreaks.count() > 0) {
            // Timed even on the CPU path, with the streak count as the reported size.
            PrecipitationShaders.STREAKS_TIMER.time(() -> {
                if (style.gpuDrops()) {
                    marks.run(
                            () -> this.gpuStreaks.draw(this.windowStreaks, marks.pipeline(), target,
                                    camera, partialTick, style, bind),
                            () -> {
                            });
                } else {
                    this.meshes.draw(DropMeshes.Kind.STREAKS, frame,
                            quads -> this.streakDraw.draw(quads, pipeline, target, bind));
                }
            }, this.windowStreaks::count);
        }
    }

    /** Draws the dust, soft when the scene depth could be captured. */
    private void drawDust(final RenderPipeline pipeline, final RenderTarget target,
                          final DropMeshes.Frame frame, final GpuTextureView lightmap,
                          final GpuSampler lightmapSampler) {
        // With no dust, no depth capture is attempted.
        if (this.field.dustCount() == 0)
            return;

        final DropMeshes.Style style = frame.style();
        // The dust sprites live in the particle atlas.
        final AbstractTexture atlas = GameUtils.getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES);

        final ModShader soft = PrecipitationShaders.DUST;
        // Depth is captured only when the soft shader is usable, because the check short-circuits.
        final boolean isSoft = soft.isUsable() && SoftParticles.captureDepth(target);

        if (style.gpuDrops()) {
            final ModShader gpu = PrecipitationShaders.GPU_DROPS;
            final ModShader gpuSoft = PrecipitationShaders.GPU_DUST;
            // The soft GPU shader when it is usable, otherwise the hard one.
            final boolean softGpu = isSoft && gpuSoft.isUsable();
            final ModShader shader = softGpu ? gpuSoft : gpu;

            // The same before/after count as the drops, so GPU_DUST_TIMER reports the dust alone.
            final int before = this.dropsDrawn;
            PrecipitationShaders.GPU_DUST_TIMER.time(
                    () -> shader.run(
                            () -> this.dropsDrawn += this.gpuDust.draw(this.field, shader.pipeline(), target,
                                    frame.camera(), frame.partialTick(), style, pass -> {
                                        pass.setUniform("Sampler0", atlas.getTextureView(), atlas.getSampler());
                                        pass.setUniform("Sampler2", lightmap, lightmapSampler);
                                        if (softGpu)
                                            SoftParticles.bindSoftDepth(pass);
                                    }),
                            () -> {
                            }),
                    () -> this.dropsDrawn - before);
        } else {
            // Soft CPU dust swaps in the DUST pipeline. Hard dust reuses the drops pipeline passed
            // in.
            final RenderPipeline dustPipeline = isSoft ? soft.pipeline() : pipeline;
            this.dropsDrawn += this.meshes.draw(DropMeshes.Kind.DUST, frame,
                    quads -> this.dustDraw.draw(quads, dustPipeline, target, pass -> {
                        pass.setUniform("Sampler0", atlas.getTextureView(), atlas.getSampler());
                        pass.setUniform("Sampler2", lightmap, lightmapSampler);
                        if (isSoft)
                            SoftParticles.bindSoftDepth(pass);
                    }));
        }
    }

    /** Draws the damp spots, on the GPU or from the built mesh. */
    private void drawDampSpots(final RenderPipeline pipeline, final RenderTarget target,
                               final DropMeshes.Frame frame) {
        // The spots bind only the atlas and no lightmap.
        final AbstractTexture atlas = GameUtils.getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES);
        final Consumer<RenderPass> bind = pass -> pass.setUniform("Sampler0", atlas.getTextureView(),
                atlas.getSampler());

        final DropMeshes.Style style = frame.style();
        if (style.gpuDrops()) {
            // The pipeline here is the one render chose using the same gpuDrops flag, so the path
            // and the shader agree.
            this.gpuSpots.draw(this.dampSpots, pipeline, target, frame.camera(), frame.partialTick(), style, bind);
        } else {
            this.meshes.draw(DropMeshes.Kind.SPOTS, frame,
                    quads -> this.dampSpotDraw.draw(quads, pipeline, target, bind));
        }
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        // Why there may be no weather shown: turned off in the options, clashing with another weather mod, or the
        // shader did not assemble.
        final String text;
        // Checked in isActive's order. The hooks, the dimension and the in-game state are not
        // reported here.
        if (!this.config.weatherOptions.precipitation.enableParticlePrecipitation) {
            text = "Precipitation: vanilla";
        } else if (FeatureConflict.PARTICLE_WEATHER.isBlocked()) {
            // A blocked conflict is expected to name its blocking mod and installed id.
            // orElseThrow throws NoSuchElementException if either is empty.
            text = "Precipitation: off (%s installed)".formatted(
                    FeatureConflict.PARTICLE_WEATHER.blockingMod().orElseThrow().installedId().orElseThrow());
        } else if (!PrecipitationShaders.isAvailable()) {
            text = "Precipitation: vanilla (shader unavailable, failed, or a shader pack in use)";
        } else {
            text = "Precipitation: %d/%d drops (%d dust), %d damp spots, %d snow flecks, %d window streaks, range %d"
                    .formatted(this.field.count(), this.field.capacity(), this.field.dustCount(),
                            this.dampSpots.count(), this.snowFlecks.count(), this.windowStreaks.count(),
                            this.field.radius());
        }
        // Share of mesh builds that finished ahead of their frame; NaN when there is nothing to report.
        final float ahead = this.meshes.aheadShare();
        // NaN means no builds were measured, and the percentage is left off.
        final String withAhead = Float.isNaN(ahead) ? text
                : text + String.format(Locale.ROOT, ", built ahead %.0f%%", ahead * 100F);

        // Mentioned only when the GPU option is on and the shaders assembled at all.
        final String tail = this.config.weatherOptions.precipitation.gpuDrops && PrecipitationShaders.isAvailable()
                ? gpuUsable() ? ", drops on the GPU" : ", GPU drops failed, built on the CPU"
                : "";

        // The strength of the after-rain drips while they last.
        final String grace = this.config.weatherOptions.precipitation.enableAfterRainDrips
                && this.drips.strength() > 0F
                        ? String.format(Locale.ROOT, ", drips %.2f", this.drips.strength())
                        : "";

        event.add(CollectDiagnosticsEvent.Section.Systems, withAhead + tail + grace);

        // The surfaces rain sounds recently played on.
        final String surfaces = this.rainSurfaces.summary();
        // With no recent rain sounds, the line is left out.
        if (!surfaces.isEmpty())
            event.add(CollectDiagnosticsEvent.Section.Systems, "Rain sounds on (last 64): " + surfaces);
    }
}
