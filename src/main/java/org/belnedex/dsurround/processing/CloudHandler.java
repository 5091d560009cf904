package org.belnedex.dsurround.processing;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.effects.clouds.CloudField;
import org.belnedex.dsurround.effects.clouds.CloudLights;
import org.belnedex.dsurround.effects.clouds.CloudRenderer;
import org.belnedex.dsurround.effects.clouds.CloudSections;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.platform.FeatureConflict;
import org.belnedex.dsurround.lib.time.DayCycle;
import org.belnedex.dsurround.mixinutils.OptionalHook;
import org.belnedex.dsurround.runtime.oracle.IDimensionOracle;
import org.belnedex.dsurround.runtime.weather.CloudCover;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.UpperWind;

/**
 * Owns the dynamic clouds: fills a {@link CloudField} around the player from the
 * {@link IWeatherSimulation}, the biome wetness and the time of day, drifts it with the
 * {@link UpperWind}, and hands the placed {@link CloudSections sections} to the
 * {@link CloudRenderer}. When it cannot render, vanilla's clouds are left in place.
 */
public class CloudHandler extends AbstractClientHandler {

    /** A held weather: coverage and thickness. */
    public record Forced(float coverage, float thickness) { }

    /** How fast the eased rain and thunder levels move toward the current weather, per game tick. */
    static final float EASE_PER_TICK = 0.004F;
    /** The number of wetness steps the covers are baked at. */
    static final int WETNESS_STEPS = 10;
    /** Scale from game time to the field's evolution time. */
    static final double CHANGE_PER_TICK = 1.0 / 3_000.0;
    /** Game ticks over which one full field update is spread. */
    static final int UPDATE_TICKS = 20;
    /** Game ticks between section uploads. */
    static final int SECTION_TICKS = 3;

    /** Bounds of the field radius, in cells. */
    private static final int MIN_RADIUS = 16;
    private static final int MAX_RADIUS = 48;

    private final IWeatherSimulation weatherSimulation;
    private final IDimensionOracle dimensionInformation;

    /** The coverage field around the player. */
    private final CloudField field = new CloudField();
    /** The wind that drifts the clouds. */
    private final UpperWind upperWind = new UpperWind();
    /** The covers, baked once per wetness step. */
    private final LevelCovers covers;
    /** The placed sections the renderer draws. */
    private final CloudSections sections = new CloudSections();
    /** The tick the current sections were built at. */
    private long sectionsBuilt = -SECTION_TICKS;
    /** Whether the field has been filled since the last reset. */
    private boolean started;

    /** The level the covers are sampled against. */
    @Nullable
    private ClientLevel level;

    /** Eased rain level. */
    private float rainLevel;
    /** Eased thunder level. */
    private float thunder;
    /** The coverage the player's cell is heading toward, shown in the diagnostics. */
    private float targetCoverage;

    /** The wind drift at the last game tick. */
    private final double[] drift = new double[2];
    /** The wind drift at the current frame's partial tick. */
    private final double[] drawnDrift = new double[2];
    /** Game ticks processed. */
    private long ticks;

    @Nullable
    private Forced forced;
    /** Rebuild the whole field on the next process. */
    private boolean refresh;
    /** The wind heading as a direction. */
    private float streakX = 1.0F;
    private float streakZ;

    /** Scratch for the frame's lights, reused each frame. */
    private final CloudLights lights = new CloudLights();

    // Frame snapshot handed over by prepare() for render().
    private boolean prepared;
    private int preparedColor;
    private Vec3 preparedCamera;
    private float preparedPartialTick;

    /** The optional source of the frame's lights. */
    @Nullable
    private CloudLights.Source lightSource;

    public CloudHandler(
            final IWeatherSimulation weatherSimulation,
            final IBiomeLibrary biomeLibrary,
            final IDimensionOracle dimensionInformation,
            final Configuration config,
            final IModLog logger) {
        super("Cloud Handler", config, logger);
        this.weatherSimulation = weatherSimulation;
        this.dimensionInformation = dimensionInformation;
        this.covers = new LevelCovers(biomeLibrary);
        // Rendering runs at the clouds stage of the world render, after prepare has taken its
        // snapshot.
        IWorldRender.EVENT.register((IWorldRender) this::render, IWorldRender.CLOUDS);
    }

    /**
     * True when the custom clouds should be doing anything at all. Re-read per game tick so
     * changes to the settings take effect without a re-entry.
     */
    public boolean isActive() {
        return this.config.weatherOptions.sky.enableDynamicClouds
                && !FeatureConflict.DYNAMIC_CLOUDS.isBlocked()
                && CloudRenderer.isUsable()
                && OptionalHook.WORLD_EFFECTS.status() != OptionalHook.Status.MISSING
                && GameUtils.isInGame()
                && GameUtils.getMC().options.cloudStatus().get() != CloudStatus.OFF
                && this.dimensionInformation.dynamicClouds();
    }

    @Override
    public void process(final Player player) {
        if (!isActive() || !(player.level() instanceof ClientLevel level)) {
            reset();
            return;
        }

        // A new level drops the old field and cache before anything is sampled against it.
        if (level != this.level) {
            reset();
            this.level = level;
        }

        // Wait for the player's own chunk before the first fill.
        final BlockPos at = player.blockPosition();
        // Only the first fill waits for the player's chunk. Once started, later ticks run even
        // over unloaded ground.
        if (!this.started && !level.hasChunk(SectionPos.blockToSectionCoord(at.getX()), SectionPos.blockToSectionCoord(at.getZ())))
            return;

        final float rain = this.weatherSimulation.rainLevel(level.getRainLevel(1.0F));
        final float thunder = level.getThunderLevel(1.0F);
        final Forced held = this.forced;

        // Ease toward the weather once running; a forced weather and the first fill take it at once.
        if (this.started && held == null) {
            this.rainLevel += (rain - this.rainLevel) * EASE_PER_TICK;
            this.thunder += (thunder - this.thunder) * EASE_PER_TICK;
        } else {
            this.rainLevel = rain;
            this.thunder = thunder;
        }
        if (!this.started) {
            this.started = true;
            // The first fill covers the whole field in one turn instead of over UPDATE_TICKS
            // ticks.
            this.refresh = true; // the field fills in one go this tick
        }
        final long dayTime = level.getDefaultClockTime();
        final float dayCover = CloudCover.dayCover(dayTime);
        final float sunAngle = DayCycle.getCelestialAngle(level, player.position());
        this.covers.prepare(
                level,
                this.rainLevel,
                this.thunder,
                sunAngle,
                dayCover,
                held,
                this.dimensionInformation.seaLevel(),
                player.blockPosition());
        // The uneased cover over the player, held one included.
        final CloudCover target = CloudCover.of(rain, thunder, sunAngle, this.covers.playerWetness(), dayCover);
        // This uses the raw rain and thunder rather than the eased values, so the diagnostics show
        // where the cover is heading.
        this.targetCoverage = (held == null ? target : target.held(held.coverage(), held.thickness())).coverage();

        final long gameTime = level.getGameTime();
        this.upperWind.drift(gameTime, this.drift);
        this.covers.drift(this.drift[0], this.drift[1]);
        final float heading = UpperWind.heading(UpperWind.dayOf(gameTime));
        // This is a unit vector along the day's wind heading.
        this.streakX = Mth.cos(heading);
        this.streakZ = Mth.sin(heading);

        this.ticks++;

        // The field is centered on the camera's cell, in the drifted frame.
        final Vec3 camera = GameUtils.getMC().gameRenderer.mainCamera().position();
        // The camera is mapped back into the undrifted cell grid. For example, camera.x = 100 and
        // drift 40 give floor(60 / 12) = cell 5.
        final int cx = Mth.floor((camera.x - this.drift[0]) / CloudField.CELL);
        final int cz = Mth.floor((camera.z - this.drift[1]) / CloudField.CELL);

        final int radius = radius();

        // The update is spread over UPDATE_TICKS turns, or done in one on a refresh.
        final int turns = this.refresh ? 1 : UPDATE_TICKS;
        // Without a refresh, each tick handles the slice ticks % UPDATE_TICKS, so the whole field
        // is covered once every 20 ticks.
        final int turn = this.refresh ? 0 : (int) (this.ticks % UPDATE_TICKS);
        this.refresh = false;
        CloudRenderer.FIELD_TIMER.begin();
        try {
            // Evolution time advances by one unit per 3,000 game ticks. For example, tick 60,000
            // gives 20.
            this.field.update(this.covers, cx, cz, radius, gameTime * CHANGE_PER_TICK, this.streakX, this.streakZ, this.ticks, turn, turns);
        } finally {
            CloudRenderer.FIELD_TIMER.end();
        }
    }

    /**
     * The field radius in cells, from the cloud range setting in chunks, clamped to
     * {@link #MIN_RADIUS} and {@link #MAX_RADIUS}.
     */
    private static int radius() {
        final int blocks = GameUtils.getMC().options.cloudRange().get() * 16;
        // Chunks are turned into blocks, then into cells plus a margin of two. A range of 8 chunks
        // gives 128 / 12 + 2 = 12, which is raised to 16. A range of 32 gives 44. A range of 48
        // gives 66, which is capped at 48.
        return Mth.clamp(blocks / CloudField.CELL + 2, MIN_RADIUS, MAX_RADIUS);
    }

    /** Whether the custom clouds are drawn instead of vanilla's. */
    public boolean replacesClouds() {
        return isActive()
                && this.started
                && this.field.radius() >= 0
                && GameUtils.getWorld().orElse(null) instanceof ClientLevel;
    }

    /**
     * Snapshots the frame's cloud color, camera and partial tick for the following render.
     * Returns whether the custom clouds replace vanilla's this frame.
     */
    public boolean prepare(final int color, final Vec3 camera, final float partialTick) {
        this.prepared = replacesClouds();
        if (!this.prepared) return false;
        this.preparedColor = color;
        this.preparedCamera = camera;
        this.preparedPartialTick = partialTick;
        return true;
    }

    private void render() {
        if (!this.prepared || !(GameUtils.getWorld().orElse(null) instanceof ClientLevel level)) return;
        // Clearing the flag makes each prepare allow at most one draw.
        this.prepared = false;
        final int color = this.preparedColor;
        final Vec3 camera = this.preparedCamera;
        final float partialTick = this.preparedPartialTick;

        final double camX = camera.x;
        final double camY = camera.y;
        final double camZ = camera.z;

        // Sections are rebuilt at most every SECTION_TICKS, or at once when there are none.
        if ((this.ticks - this.sectionsBuilt >= SECTION_TICKS || this.sections.sections() == 0)
                && this.sections.update(this.field))
            this.sectionsBuilt = this.ticks;

        // The offset uses the drift at the draw moment, not the last tick's.
        this.upperWind.drift((double) level.getGameTime() + partialTick, this.drawnDrift);
        final double driftX = this.drawnDrift[0];
        final double driftZ = this.drawnDrift[1];
        // The anchor cell's corner in blocks, plus the drift, relative to the camera.
        final float offsetX = (float) (this.sections.anchorX() * CloudField.CELL + driftX - camX);
        final float offsetZ = (float) (this.sections.anchorZ() * CloudField.CELL + driftZ - camZ);
        final float offsetY = (float) (this.dimensionInformation.getCloudHeight() - camY);

        // Overcast skies pull the cloud color toward a darkened gray.
        float r = ARGB.redFloat(color);
        float g = ARGB.greenFloat(color);
        float b = ARGB.blueFloat(color);
        final float overcast = cover().overcast();
        if (overcast > 0.0F) {
            // Luminance uses 0.30/0.59/0.11 weights and is darkened by up to 45% at full overcast.
            // The channels are then tinted slightly toward blue. For white at overcast 1.0, gray
            // is 0.55, giving about 0.517, 0.534 and 0.578.
            final float gray = (r * 0.30F + g * 0.59F + b * 0.11F) * (1.0F - 0.45F * overcast);
            r = Mth.lerp(overcast, r, gray * 0.94F);
            g = Mth.lerp(overcast, g, gray * 0.97F);
            b = Mth.lerp(overcast, b, gray * 1.05F);
        }

        // Collect the frame's lights from the optional source.
        this.lights.clear();
        final CloudLights.Source source = this.lightSource;
        if (source != null) source.offer(this.lights, partialTick, camX, camY, camZ);
        CloudRenderer.render(
                this.sections,
                offsetX, offsetY, offsetZ,
                r, g, b,
                this.ticks + partialTick - this.sections.epoch(),
                this.field.radius() * CloudField.CELL,
                this.lights);
    }

    /** Sets the optional source of the lights offered to each frame. */
    public void setLightSource(@Nullable final CloudLights.Source source) {
        this.lightSource = source;
    }

    /** Whether the custom clouds are active and filled. */
    public boolean isLit() {
        return isActive() && this.started;
    }

    /** The lowest cloud base in world height, or NaN when there are no clouds. */
    public float cloudBase() {
        // With no filled field, NaN stands in for a height.
        if (!isActive() || !this.started || this.field.isEmpty()) return Float.NaN;
        return this.dimensionInformation.getCloudHeight() + this.field.lowestBase();
    }

    /** Holds the weather at the given coverage and thickness. */
    public void setForced(final float coverage, final float thickness) {
        this.forced = new Forced(coverage, thickness);
        // A refresh applies the held weather across the whole field on the next tick.
        this.refresh = true;
    }

    /** Releases a held weather. */
    public void clearForced() {
        // A refresh rebuilds the whole field from the live weather on the next tick.
        this.forced = null;
        this.refresh = true;
    }

    /** The held weather, if any. */
    public Optional<Forced> forced() {
        return Optional.ofNullable(this.forced);
    }

    /** The cover over the player. */
    public CloudCover cover() {
        return this.covers.overPlayer();
    }

    private void reset() {
        // The field and sections are only cleared if they were filled. The level is always dropped
        // so the next process reassigns it.
        if (this.started) {
            this.field.clear();
            this.sections.clear();
            this.sectionsBuilt = -SECTION_TICKS;
            this.started = false;
        }
        this.level = null;
    }

    @Override
    public void onDisconnect() {
        reset();
        // A held weather survives ordinary resets but not a disconnect.
        this.forced = null;
        CloudRenderer.release();
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        final String text;
        if (!this.config.weatherOptions.sky.enableDynamicClouds)
            text = "Clouds: vanilla's";
        else if (FeatureConflict.DYNAMIC_CLOUDS.isBlocked())
            text = "Clouds: another mod's ("
                    + FeatureConflict.DYNAMIC_CLOUDS.blockingMod().orElseThrow().ids().getFirst() + ")";
        else if (!CloudRenderer.isUsable())
            text = "Clouds: vanilla's (shader unavailable, failed, or a shader pack in use)";
        else if (!isActive())
            text = "Clouds: vanilla's or none here";
        else {
            final CloudCover cover = cover();
            text = String.format(
                    Locale.ROOT,
                    "Clouds: cover %.2f (for %.2f), base -%.0f, %.0f-%.0f thick, cirrus %.2f, "
                            + "overcast %.2f, wet %.1f, %d cells, %d high, drift %.0f, %.0f",
                    cover.coverage(), this.targetCoverage, cover.baseDrop(),
                    cover.minThickness(), cover.maxThickness(),
                    cover.cirrus(), cover.overcast(), this.covers.playerWetness(),
                    this.field.count(CloudField.Layer.LOW), this.field.count(CloudField.Layer.HIGH),
                    this.drift[0], this.drift[1])
                    + (this.forced == null ? "" : " (set by /dsweather)");
        }
        event.add(CollectDiagnosticsEvent.Section.Systems, text);
    }

    /**
     * The per-cell covers: one cover is baked per wetness step, and each cell picks the step of
     * the biome downfall under it. Downfall samples are cached per 4x4 block column.
     */
    private static final class LevelCovers implements CloudField.Cover {

        /** The cached wetness samples held before the cache is cleared. */
        private static final int MAX_WETNESS = 131_072;

        /**
         * There is one cover per wetness step, indices 0 to WETNESS_STEPS.
         */
        private final CloudCover[] byWetness = new CloudCover[WETNESS_STEPS + 1];
        @Nullable
        private ClientLevel level;
        private float playerWetness = 0.5F;
        /** The wind drift the cells are offset by. */
        private double driftX;
        private double driftZ;
        /** The height the wetness samples are taken at. */
        private int sampleY;
        /** Cached downfall, keyed by the packed biome quart coordinates of the column. */
        private final Long2FloatOpenHashMap wetness = new Long2FloatOpenHashMap();
        private final IBiomeLibrary biomeLibrary;

        LevelCovers(final IBiomeLibrary biomeLibrary) {
            this.biomeLibrary = biomeLibrary;
            // Until the first prepare, every lookup, the player's included, returns CLEAR.
            Arrays.fill(this.byWetness, CloudCover.CLEAR);
            // NaN marks a cache miss in wetnessAt, so a stored downfall is only told apart from a
            // miss while it is not NaN itself.
            this.wetness.defaultReturnValue(Float.NaN);
        }

        void prepare(
                final ClientLevel level,
                final float rainLevel,
                final float thunder,
                final float sunAngle,
                final float dayCover,
                @Nullable final Forced held,
                final int sampleY,
                final BlockPos player) {
            // The whole cache is dropped rather than trimmed: on a new level, on a new sample
            // height, or once it holds more than MAX_WETNESS columns.
            if (level != this.level || sampleY != this.sampleY || this.wetness.size() > MAX_WETNESS) this.wetness.clear();
            this.level = level;
            this.sampleY = sampleY;
            // Falls back to 0.5 while the player's own column is unloaded.
            this.playerWetness = wetnessAt(player.getX(), player.getZ(), 0.5F);
            for (int w = 0; w <= WETNESS_STEPS; w++) {
                final CloudCover cover = CloudCover.of(rainLevel, thunder, sunAngle, w / (float) WETNESS_STEPS, dayCover);
                this.byWetness[w] = held == null ? cover : cover.held(held.coverage(), held.thickness());
            }
        }

        void drift(final double driftX, final double driftZ) {
            this.driftX = driftX;
            this.driftZ = driftZ;
        }

        float playerWetness() {
            return this.playerWetness;
        }

        CloudCover overPlayer() {
            return this.byWetness[step(this.playerWetness)];
        }

        @Override
        public CloudCover at(final int cx, final int cz) {
            // Cells over unloaded ground borrow the player's wetness, so the clouds there match
            // the player's own.
            return this.byWetness[step(wetnessAt(blockX(cx), blockZ(cz), this.playerWetness))];
        }

        @Override
        public boolean isKnown(final int cx, final int cz) {
            final ClientLevel current = this.level;
            return current != null && current.hasChunk(SectionPos.blockToSectionCoord(blockX(cx)), SectionPos.blockToSectionCoord(blockZ(cz)));
        }

        private int blockX(final int cx) {
            // This is the cell center in blocks, with 12 blocks per cell, shifted by the drift.
            // For example, cx = 2 with driftX = 5.0 gives floor(2.5 * 12 + 5) = 35.
            return Mth.floor((cx + 0.5) * CloudField.CELL + this.driftX);
        }

        private int blockZ(final int cz) {
            return Mth.floor((cz + 0.5) * CloudField.CELL + this.driftZ);
        }

        private float wetnessAt(final int x, final int z, final float otherwise) {
            final ClientLevel current = this.level;
            // Unloaded ground takes the fallback, without caching it.
            if (current == null || !current.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) return otherwise;
            // The column key packs x >> 2 into the upper 32 bits and z >> 2 into the lower 32. The
            // mask keeps a negative z from sign-extending over the x half. For example, x = -5 and
            // z = 7 give quarts -2 and 1, so the key is (-2L << 32) | 1.
            final long square = ((long) (x >> 2) << 32) | (z >> 2) & 0xFFFFFFFFL;
            final float known = this.wetness.get(square);
            if (!Float.isNaN(known)) return known;
            final Biome biome = current.getNoiseBiome(x >> 2, this.sampleY >> 2, z >> 2).value();
            final float wet = this.biomeLibrary.getBiomeInfo(biome).getDownfall();
            this.wetness.put(square, wet);
            return wet;
        }

        private static int step(final float wetness) {
            // Picks the nearest of the WETNESS_STEPS + 1 baked covers. For example, 0.37 rounds to
            // step 4, and any downfall above 1.0 clamps to step 10.
            return Mth.clamp(Math.round(wetness * WETNESS_STEPS), 0, WETNESS_STEPS);
        }
    }
}
