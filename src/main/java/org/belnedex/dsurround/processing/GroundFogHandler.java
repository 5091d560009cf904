package org.belnedex.dsurround.processing;

import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.GroundFogQuality;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.groundfog.GroundFogConditions;
import org.belnedex.dsurround.effects.groundfog.GroundFogField;
import org.belnedex.dsurround.effects.groundfog.GroundFogVolume;
import org.belnedex.dsurround.effects.groundfog.IGroundFogSource;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.IBlockUpdates;
import org.belnedex.dsurround.eventing.IChunkLoad;
import org.belnedex.dsurround.eventing.ILightUpdate;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.platform.FeatureConflict;
import org.belnedex.dsurround.lib.time.DayCycle;
import org.belnedex.dsurround.runtime.oracle.IDimensionOracle;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.runtime.weather.Shelter;
import org.belnedex.dsurround.runtime.weather.Wind;
import org.belnedex.dsurround.runtime.weather.WindService;
import org.belnedex.dsurround.tags.BlockEffectTags;

/**
 * Orchestrates ground fog: feeds the shared {@link GroundFogField} from the world's block, chunk and light change
 * events, keeps it in step with the wind and the time of day, and draws the volume each frame.
 */
public class GroundFogHandler extends AbstractClientHandler {

    /** Share of the wind's horizontal velocity added to the drift each tick. */
    static final float DRIFT_SHARE = 0.15F;
    /** The drift per tick used when the air is still or the wind is too weak to push the fog. */
    static final float MIN_DRIFT = 0.01F;
    /** Fraction of the gap between the strength and its target closed each tick. */
    static final float EASE_PER_TICK = 0.02F;
    /** Below this the fog is treated as gone. */
    private static final float MIN_STRENGTH = 0.005F;

    private final WindService windService;
    private final IWeatherSimulation weatherSimulation;
    private final IDimensionOracle dimensionInformation;
    private final LevelSource source;
    private final GroundFogField field = new GroundFogField();

    /** A forced thickness 0..1, or NaN when none is forced. */
    private float forced = Float.NaN;
    private float strength;
    /** The strength is easing toward this: the value from the conditions, or 1 while forced. */
    private float target;
    /** Accumulated drift of the fog with the wind. */
    private float driftX, driftZ;
    /** Client ticks processed while the fog is active, used to animate the churn. */
    private int ticks;

    public GroundFogHandler(final WindService windService,
                            final IWeatherSimulation weatherSimulation,
                            final IBiomeLibrary biomeLibrary,
                            final ITagLibrary tagLibrary,
                            final IDimensionOracle dimensionInformation,
                            final Configuration config,
                            final IModLog logger) {
        super("Ground Fog Handler", config, logger);

        this.windService = windService;
        this.weatherSimulation = weatherSimulation;
        this.dimensionInformation = dimensionInformation;
        this.source = new LevelSource(biomeLibrary, tagLibrary);

        // Keep the field in step with block, chunk and light changes
        IBlockUpdates.EVENT.register(this::blockUpdates);
        IWorldRender.EVENT.register(this::render, IWorldRender.GROUND_FOG);
        IChunkLoad.EVENT.register(this::chunkLoaded);
        ILightUpdate.EVENT.register(this::lightUpdated);
    }

    /**
     * Each changed block marks its whole column: only x and z reach the field, and the block's y
     * is dropped. A position listed twice marks the same column twice.
     */
    private void blockUpdates(final LongCollection blockPositions) {
        final LongIterator it = blockPositions.iterator();
        while (it.hasNext()) {
            final long pos = it.nextLong();
            this.field.columnChanged(BlockPos.getX(pos), BlockPos.getZ(pos));
        }
    }

    private void chunkLoaded(final ClientLevel level, final ChunkPos chunkPos) {
        this.field.chunkChanged(chunkPos.x(), chunkPos.z());
    }

    /**
     * Light changes arrive per section, so the field gets section coordinates, not block
     * coordinates.
     */
    private void lightUpdated(final LightLayer layer, final SectionPos sectionPos) {
        this.field.lightChanged(sectionPos.x(), sectionPos.y(), sectionPos.z());
    }

    /** Whether ground fog is enabled, not blocked by another mod, has a usable shader, and the dimension has it. */
    public boolean isActive() {
        if (!this.config.fogOptions.enableGroundFog || FeatureConflict.GROUND_FOG.isBlocked()
                || !shaderUsable() || !GameUtils.isInGame()) {
            return false;
        }

        return this.dimensionInformation.groundFog();
    }

    @Override
    public void process(final Player player) {
        // When inactive, the field is emptied only if it holds anything. Strength, target, drift
        // and ticks are left as they are, so turning the fog back on eases on from the old
        // strength.
        if (!isActive()) {
            if (!this.field.isIdle())
                this.field.clear();

            return;
        }

        final Camera camera = GameUtils.getMC().gameRenderer.mainCamera();
        // Without an initialized camera or a client level the whole tick is skipped, so drift,
        // ticks and strength all stay put.
        if (!camera.isInitialized() || !(player.level() instanceof ClientLevel level))
            return;

        final Wind wind = this.windService.wind();
        float pushX, pushZ;
        if (this.windService.isStill()) {
            // Still air drifts slowly east
            pushX = MIN_DRIFT;
            pushZ = 0.0F;
        } else {
            pushX = DRIFT_SHARE * wind.x();
            pushZ = DRIFT_SHARE * wind.z();

            // Too weak to push: creep along the wind's direction instead
            if (pushX * pushX + pushZ * pushZ < 0.0001F) {
                // 0.0001 is MIN_DRIFT squared, so any push shorter than 0.01 is replaced. For
                // example, an east wind of 0.05 gives a push of 0.0075, whose square of 0.00005625
                // is under the limit, so the drift becomes 0.01 along the wind's direction.
                pushX = wind.directionX() * MIN_DRIFT;
                pushZ = wind.directionZ() * MIN_DRIFT;
            }
        }
        // Drift and ticks advance only on ticks that get this far, so inactive or skipped ticks
        // freeze the motion.
        this.driftX = wrap(this.driftX + pushX);
        this.driftZ = wrap(this.driftZ + pushZ);
        this.ticks++;

        // The strength eases toward a target from the time of day, wind, rain and the player's shelter, or 1 while
        // a thickness is forced.
        if (Float.isNaN(this.forced)) {
            // Exposure is taken at the block holding the player's eyes, not the feet.
            final float exposure = Shelter.exposure(level, BlockPos.containing(player.getEyePosition()));
            // A partial tick of 1 reads this tick's rain level rather than a blend with the
            // previous tick.
            final float rain = this.weatherSimulation.precipitationLevel(level.getRainLevel(1.0F));
            final int percent = Wind.percentOfFullStorm(this.windService.steadySpeed());
            final float angle = DayCycle.getCelestialAngle(level, player.position());
            this.target = GroundFogConditions.strength(angle, percent, rain, exposure);
        } else {
            this.target = 1.0F;
        }

        // This is an exponential ease. Climbing from 0 toward 1, the strength is 0.02 after one
        // tick and about 0.5 after 34 ticks, and it never lands exactly on the target.
        this.strength += (this.target - this.strength) * EASE_PER_TICK;
        // Tear the field down once both the strength and its target are below visibility
        if (this.strength < MIN_STRENGTH && this.target < MIN_STRENGTH) {
            // While fading in, the strength starts below the cut-off but the target is above it,
            // so the field is still built.
            if (!this.field.isIdle())
                this.field.clear();

            return;
        }

        // The level is handed over before every update. The source's lookups assert it is set, and
        // it is nulled on disconnect.
        this.source.level = level;
        final Vec3 pos = camera.position();
        // The forced value is passed through as is, and is NaN when nothing is forced.
        this.field.update(this.source, pos.x, pos.z, this.forced);
    }

    private void render() {
        // A non-empty field is still not drawn once the strength falls below MIN_STRENGTH.
        if (!isActive() || this.field.isEmpty() || this.strength < MIN_STRENGTH)
            return;

        final Minecraft mc = GameUtils.getMC();
        final Camera camera = mc.gameRenderer.mainCamera();
        // Partial ticks, so motion is smooth at any frame rate
        final float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // The churn is a function of time alone: the processed ticks (wrapping every hour) plus a partial frame, over
        // 20 ticks a second, so it freezes while the game pauses and resumes where it left off.
        final float time = (this.ticks % 72000 + partialTick) / 20.0F;
        GroundFogVolume.render(this.field, camera, mc.gameRenderer.mainRenderTarget(),
                this.config.fogOptions.groundFogQuality, this.strength, this.driftX, this.driftZ, time);
    }

    /**
     * Forces the ground fog to a thickness, clamped to 0..1. NaN clears it, as {@link #clearForced()} does.
     */
    public void setForced(final float thickness) {
        this.forced = Math.clamp(thickness, 0.0F, 1.0F);
    }

    /** Drops a forced thickness and returns to the default. */
    public void clearForced() {
        this.forced = Float.NaN;
    }

    /** The forced thickness, or empty if none is forced. */
    public Optional<Float> forced() {
        return Float.isNaN(this.forced) ? Optional.empty() : Optional.of(this.forced);
    }

    @Override
    public void onDisconnect() {
        // Drift and ticks are kept across a disconnect; only the field, strength, target, forced
        // value and level are reset.
        this.field.clear();
        this.strength = 0.0F;
        this.target = 0.0F;
        clearForced();
        this.source.level = null;
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        final GroundFogQuality quality = this.config.fogOptions.groundFogQuality;
        final String state;
        if (!this.config.fogOptions.enableGroundFog)
            state = "Ground fog: off";
        else if (FeatureConflict.GROUND_FOG.isBlocked())
            state = "Ground fog: another mod's ("
                    + FeatureConflict.GROUND_FOG.blockingMod().orElseThrow().ids().getFirst() + ")";
        else if (!shaderUsable())
            state = "Ground fog: off (shader unavailable, failed, or a shader pack in use)";
        else {
            // The ground Y is sampled from the column at the middle of the field; with a size of
            // 33, mid is 16.
            final int mid = this.field.size() / 2;
            // Locale.ROOT keeps '.' as the decimal separator whatever the user's locale.
            state = String.format(java.util.Locale.ROOT,
                    "Ground fog: %s, strength %.2f (for %.2f), %d cells, peak %.2f, ground Y %.1f%s",
                    quality, this.strength, this.target, this.field.foggyCells(), this.field.peak(),
                    this.field.height(mid, mid),
                    Float.isNaN(this.forced) ? ""
                            : String.format(Locale.ROOT, " (set to %.0f%%)", this.forced * 100.0F));
        }

        event.add(CollectDiagnosticsEvent.Section.Systems, state);
    }

    /** Whether the ground fog shader is available and working. */
    private boolean shaderUsable() {
        return GroundFogVolume.isUsable();
    }

    /** Keeps an accumulated drift bounded rather than growing without limit. */
    private static float wrap(final float drift) {
        // The float remainder keeps the sign, so drift stays within (-4620, 4620): 4620.5 becomes
        // 0.5, and -4620.5 becomes -0.5.
        return drift % 4_620.0F;
    }

    /**
     * The {@link IGroundFogSource} over the live level: ground from the MOTION_BLOCKING heightmap, density from the
     * biome's fog entry, light from the level's light coordinates.
     */
    private static final class LevelSource implements IGroundFogSource {

        /**
         * How far below the MOTION_BLOCKING heightmap the ground search steps over air and
         * {@link BlockEffectTags#FOG_CANOPY} blocks.
         */
        private static final int MAX_CANOPY_DEPTH = 32;

        private final IBiomeLibrary biomeLibrary;
        private final ITagLibrary tagLibrary;
        /**
         * One mutable position is shared by all three lookups, so each call sets it just before
         * use and nothing is kept between calls.
         */
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        @Nullable
        ClientLevel level;

        LevelSource(final IBiomeLibrary biomeLibrary, final ITagLibrary tagLibrary) {
            this.biomeLibrary = biomeLibrary;
            this.tagLibrary = tagLibrary;
        }

        @Override
        public int groundHeight(final int x, final int z) {
            assert this.level != null;
            // Scan down from the heightmap top past air and canopy blocks, at most MAX_CANOPY_DEPTH, to the first
            // solid block; the ground is the block above it.
            final int top = this.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            // The floor never goes below the level's minimum Y; with a top of 70 and a depth of 32
            // it is 38.
            final int floor = Math.max(this.level.getMinY(), top - MAX_CANOPY_DEPTH);
            // The heightmap value is one above the highest motion-blocking block, so the scan
            // starts on that block. If that block is neither air nor canopy, the ground is top
            // itself.
            int y = top - 1;
            // The floor block itself is never tested. With a top of 70, a solid block at 64 gives
            // 65, and a column of only air and canopy down to 39 gives 39.
            while (y > floor) {
                final BlockState state = this.level.getBlockState(this.pos.set(x, y, z));
                if (!state.isAir() && !this.tagLibrary.is(BlockEffectTags.FOG_CANOPY, state))
                    break;
                y--;
            }
            return y + 1;
        }

        @Override
        public float density(final int x, final int y, final int z) {
            assert this.level != null;
            // Density follows the biome at the exact block, so neighbouring columns across a biome
            // edge can differ.
            final Biome biome = this.level.getBiome(this.pos.set(x, y, z)).value();
            return this.biomeLibrary.getBiomeInfo(biome).getGroundFog().getIntensity();
        }

        @Override
        public int light(final int x, final int y, final int z) {
            assert this.level != null;
            return LightCoordsUtil.getLightCoords(this.level, this.pos.set(x, y, z));
        }
    }
}
