package org.belnedex.dsurround.processing;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;

import it.unimi.dsi.fastutil.longs.LongCollection;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.DepthCopy;
import org.belnedex.dsurround.effects.MeshDraw;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.effects.frost.FrostConditions;
import org.belnedex.dsurround.effects.frost.FrostField;
import org.belnedex.dsurround.effects.frost.FrostRenderer;
import org.belnedex.dsurround.effects.frost.FrostTexture;
import org.belnedex.dsurround.effects.frost.IFrostWorld;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.IBlockUpdates;
import org.belnedex.dsurround.eventing.IChunkLoad;
import org.belnedex.dsurround.eventing.ILightUpdate;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.lib.time.DayCycle;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.tags.BlockEffectTags;

/**
 * Frosts cold windows. {@link FrostField} tracks the frosted faces and
 * {@link FrostRenderer} shades them over the scene.
 */
public class WindowFrostHandler extends AbstractClientHandler {

    /** Temperature margin subtracted before judging whether it is cold enough for frost. */
    static final float WARM_MARGIN = 0.30F;

    private final ISeasonalInformation seasonalInformation;
    private final IWeatherSimulation weatherSimulation;
    private final ITagLibrary tagLibrary;

    private final FrostField field = new FrostField();
    private final LevelWorld world = new LevelWorld();

    /**
     * This is the level the tracked faces belong to. It is null while inactive, and the event
     * handlers ignore updates until it is set.
     */
    private ClientLevel level;

    // Override set by /dsweather: a uniform coating on every face, bypassing the weather. NaN = off.
    private float forced = Float.NaN;
    /**
     * This counts faces drawn in the latest frame and is read only by diagnostics.
     */
    private int drawn;
    private QuadWriter quads;
    private final MeshDraw frostDraw = new MeshDraw("window frost");
    private final DepthCopy sceneDepth = new DepthCopy("Dynamic Surroundings window frost depth");

    public WindowFrostHandler(final ISeasonalInformation seasonalInformation,
                              final IWeatherSimulation weatherSimulation,
                              final ITagLibrary tagLibrary,
                              final Configuration config,
                              final IModLog logger) {
        super("Window Frost Handler", config, logger);
        this.seasonalInformation = seasonalInformation;
        this.weatherSimulation = weatherSimulation;
        this.tagLibrary = tagLibrary;

        // Block edits, light changes and arriving chunks update the field.
        IBlockUpdates.EVENT.register(this::blockUpdates);
        // Rendering is registered at the WINDOW_FROST slot of world rendering.
        IWorldRender.EVENT.register(this::render, IWorldRender.WINDOW_FROST);
        ILightUpdate.EVENT.register(this::lightUpdated);
        IChunkLoad.EVENT.register(this::chunkLoaded);
    }

    /**
     * Frost renders with the option on, a working shader and a client in game.
     */
    public boolean isActive() {
        return this.config.weatherOptions.enableWindowFrost && FrostRenderer.isAvailable() && GameUtils.isInGame();
    }

    @Override
    public void process(final Player player) {
        // Clearing here keeps faces from being drawn after the option is turned off or the player
        // leaves the world.
        if (!isActive() || !(player.level() instanceof final ClientLevel current)) {
            clear();
            return;
        }

        // A world change drops every face: the positions belong to the old level.
        if (current != this.level) {
            this.field.clear();
            this.level = current;
        }

        // Too warm for frost unless it is forced.
        final var pos = player.blockPosition();
        final boolean isForced = !Float.isNaN(this.forced);
        // The margin makes frost need colder air than the raw temperature, so 0.35 is judged as
        // 0.05.
        if (!isForced && FrostConditions.coldness(this.seasonalInformation.getTemperatureAt(pos) - WARM_MARGIN) <= 0.0F) {
            // Warm weather drops every face, so render finds none and draws nothing.
            this.field.clear();
            return;
        }

        // Celestial angle as a fraction of a full day.
        final float timeOfDay = (DayCycle.getCelestialAngle(current, player.position()) / 360.0F);
        // A rain level of 0.4 gives 0.6, and anything at or above 1 gives 0.
        final float clearSky = 1.0F - Math.min(1.0F, this.weatherSimulation.rainLevel(current.getRainLevel(1.0F)));

        // This is set before the update, which reads blocks, light and temperature through this
        // adapter.
        this.world.level = current;
        // A forced value replaces the weather based target on every face.
        final FrostField.FrostTarget target = isForced
                ? face -> this.forced
                : face -> FrostConditions.target(face, timeOfDay, clearSky);
        this.field.update(current, this.world, pos.getX(), pos.getY(), pos.getZ(), target);
        // This runs after the update so faces it has just added also take the forced coating on
        // this tick.
        if (isForced)
            this.field.forEachFace(face -> face.show(this.forced));
    }

    /**
     * Copies the scene depth once and draws the frost faces over it.
     */
    private void render() {
        // The count is reset first so diagnostics show 0 for a frame that returns early.
        this.drawn = 0;
        if (!isActive() || this.field.faceCount() == 0)
            return;
        final RenderTarget main = GameUtils.getMC().gameRenderer.mainRenderTarget();
        // This is a one-slot array because the lambda cannot assign a local.
        final boolean[] copied = {false};
        FrostRenderer.SHADER.run(
                // Copy the scene depth before any frost is drawn.
                () -> { this.sceneDepth.copyFrom(main); copied[0] = true; },
                () -> {});
        // Frost is drawn only once this frame's depth copy has run, so it is never tested against
        // depth from an earlier frame.
        if (copied[0])
            this.drawn = draw(main);
    }

    /**
     * Builds the frost quads and draws them as one mesh with the frost
     * texture, the lightmap and the scene depth. Returns the number of faces drawn.
     */
    private int draw(final RenderTarget target) {
        final var texture = FrostTexture.view();
        // With no frost texture yet, nothing is drawn and 0 is reported.
        if (texture == null)
            return 0;
        final int[] drawn = {0};
        final var camera = GameUtils.getMC().gameRenderer.mainCamera();
        final var lightmap = GameUtils.getMC().gameRenderer.lightmap();
        // The writer is created on first draw and reused every frame after.
        if (this.quads == null)
            this.quads = new QuadWriter(QuadWriter.Format.PARTICLE);
        // The timer is ended in finally so a failed build or draw still closes the timing.
        FrostRenderer.RENDER_TIMER.begin();
        try {
            FrostRenderer.SHADER.run(() -> {
                drawn[0] = FrostRenderer.build(this.field, this.quads, camera);
                this.frostDraw.draw(this.quads, FrostRenderer.SHADER.pipeline(), target, pass -> {
                    // Repeat wrapping lets frost texture coordinates outside 0 to 1 wrap around.
                    pass.setUniform("Sampler0", texture, RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR, true));
                    pass.setUniform("Sampler2", lightmap, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
                    // Nearest filtering reads exact depth values instead of blending neighbouring
                    // pixels.
                    pass.setUniform("DepthSampler", this.sceneDepth.view(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
                });
            }, () -> {});
        } finally {
            FrostRenderer.RENDER_TIMER.end();
        }
        return drawn[0];
    }

    /**
     * Forces every frost face to the given coating, regardless of weather or temperature.
     */
    public void setForced(final float frost) {
        // Any value but NaN turns the override on, while NaN turns it off, like clearForced.
        this.forced = frost;
    }

    /** Releases the override. */
    public void clearForced() {
        this.forced = Float.NaN;
    }

    /** The forced coating, or empty when frost is not forced. */
    public Optional<Float> forced() {
        return Float.isNaN(this.forced) ? Optional.empty() : Optional.of(this.forced);
    }

    @Override
    public void onDisconnect() {
        // The override is dropped too, so it does not carry over to the next connection.
        clear();
        clearForced();
    }

    private void clear() {
        this.field.clear();
        this.level = null;
        this.world.level = null;
    }

    private void lightUpdated(final LightLayer layer, final SectionPos section) {
        // Only the section coordinates are passed on, and the light layer is not checked.
        if (this.level != null)
            this.field.lightChanged(section.x(), section.y(), section.z());
    }

    private void chunkLoaded(final ClientLevel level, final ChunkPos chunkPos) {
        // Chunks of any other level are ignored.
        if (level == this.level)
            this.field.chunkChanged(chunkPos.x(), chunkPos.z());
    }

    private void blockUpdates(final LongCollection positions) {
        if (this.level == null)
            return;
        // Each long is a packed block position.
        final var iterator = positions.iterator();
        while (iterator.hasNext()) {
            final long pos = iterator.nextLong();
            this.field.blockChanged(BlockPos.getX(pos), BlockPos.getY(pos), BlockPos.getZ(pos));
        }
    }

    @Override
    protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
        final String text;
        if (!this.config.weatherOptions.enableWindowFrost)
            text = "Window frost: off";
        else if (!FrostRenderer.isAvailable())
            text = "Window frost: off (shader unavailable, failed, or a shader pack in use)";
        else
            text = "Window frost: %d faces in %d sections, %d drawn%s".formatted(
                    this.field.faceCount(), this.field.sectionCount(), this.drawn,
                    Float.isNaN(this.forced) ? "" : " (set by /dsweather)");
        // The drawn figure comes from the latest rendered frame, and the face counts from the
        // latest update.
        event.add(CollectDiagnosticsEvent.Section.Systems, text);
    }

    /** {@link IFrostWorld} over the client level, the frost tag and the seasonal temperature. */
    private final class LevelWorld implements IFrostWorld {
        /**
         * This is set by process before each field update and nulled by clear.
         */
        ClientLevel level;

        @Override
        public BlockGetter blocks() {
            return this.level;
        }

        @Override
        public boolean frosts(final BlockState state) {
            return WindowFrostHandler.this.tagLibrary.is(BlockEffectTags.FROSTED_WINDOWS, state);
        }

        @Override
        public boolean seesSky(final BlockPos pos) {
            // A height map of 70 means y 70 and above see the sky, while the block at 69 does not.
            return pos.getY() >= this.level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        }

        @Override
        public int skyLight(final BlockPos pos) {
            return this.level.getBrightness(LightLayer.SKY, pos);
        }

        @Override
        public int packedLight(final BlockPos pos) {
            return LightCoordsUtil.getLightCoords(this.level, pos);
        }

        @Override
        public float temperature(final BlockPos pos) {
            // This returns the raw temperature, because WARM_MARGIN is applied only to the gate in
            // process.
            return WindowFrostHandler.this.seasonalInformation.getTemperatureAt(pos);
        }
    }
}
