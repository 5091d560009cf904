package org.belnedex.dsurround.processing;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.AuroraQuality;
import org.belnedex.dsurround.config.AuroraStyle;
import org.belnedex.dsurround.effects.aurora.Aurora;
import org.belnedex.dsurround.effects.aurora.AuroraActivity;
import org.belnedex.dsurround.effects.aurora.AuroraColor;
import org.belnedex.dsurround.effects.aurora.AuroraFrame;
import org.belnedex.dsurround.effects.aurora.AuroraRenderer;
import org.belnedex.dsurround.effects.aurora.CinematicAurora;
import org.belnedex.dsurround.effects.aurora.CinematicAuroraMotion;
import org.belnedex.dsurround.effects.aurora.CinematicAuroraRenderer;
import org.belnedex.dsurround.effects.aurora.RealisticAurora;
import org.belnedex.dsurround.effects.aurora.RealisticAuroraMotion;
import org.belnedex.dsurround.effects.aurora.RealisticAuroraRenderer;
import org.belnedex.dsurround.eventing.ISkyRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.compat.IrisCompat;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;

/**
 * Runs the auroras: builds the night's display as a night begins, follows the night's substorm
 * lifecycle each tick (or the activity, phase and colour the player holds), and draws the
 * configured style into the sky each frame.
 */
public class AuroraHandler extends AbstractClientHandler {

    private static final long DAY_LENGTH = 24000L;
    /** Percent of nights that bring a storm. */
    private static final int STORM_CHANCE = 10;
    /** The realistic and cinematic auroras draw at full resolution. */
    private static final AuroraQuality QUALITY = AuroraQuality.FANCY;
    /** Star brightness of a clear night sky, under which the aurora shows fully. */
    private static final float FULL_STARS = 0.5F;

    private final ILevelOracle levelOracle;
    private final RealisticAuroraMotion realisticMotion = new RealisticAuroraMotion();
    private final CinematicAuroraMotion cinematicMotion = new CinematicAuroraMotion();

    @Nullable
    private AuroraActivity heldActivity;
    @Nullable
    private RealisticAurora.Phase heldPhase;
    @Nullable
    private AuroraColor heldColor;

    /** The night's displays as built, one per style. */
    @Nullable
    private RealisticAurora tonight;
    @Nullable
    private CinematicAurora cinematic;
    @Nullable
    private Aurora classic;

    /** What shows now, the holds applied; null while the aurora stands down. */
    @Nullable
    private RealisticAurora scene;
    @Nullable
    private RealisticAurora.Moment moment;

    /** Why the aurora shows or not. */
    private String status = "none";

    public AuroraHandler(final ILevelOracle levelOracle, final Configuration config, final IModLog logger) {
        super("Aurora Handler", config, logger);
        this.levelOracle = levelOracle;
        ISkyRender.EVENT.register(this::renderSky);
    }

    @Override
    public void process(final Player player) {
        final Level level = player.level();
        final String blocked = blocked(level);
        if (blocked != null) {
            this.status = blocked;
            this.scene = null;
            this.moment = null;
            return;
        }

        final long night = nightOf(level.getDayTime());
        if (this.tonight == null || this.tonight.night() != night) {
            this.tonight = RealisticAurora.create(night, STORM_CHANCE);
            this.cinematic = CinematicAurora.create(night);
            this.classic = Aurora.create(night);
        }

        // The colour is held after the activity, which rederives it.
        RealisticAurora scene = this.tonight;
        if (this.heldActivity != null)
            scene = scene.withActivity(this.heldActivity);
        if (this.heldColor != null)
            scene = scene.withColor(this.heldColor);
        final float progress = this.heldPhase != null ? scene.progressOf(this.heldPhase)
                : nightProgress(this.levelOracle.currentCelestialAngle());
        this.scene = scene;
        this.moment = scene.at(progress);
        this.status = "showing";
    }

    /** The reason the aurora stands down, or null when it shows. */
    @Nullable
    private String blocked(final Level level) {
        if (!this.config.auroraOptions.enableAuroras)
            return "disabled";
        if (!isAvailable(this.config.auroraOptions.style))
            return "shader unavailable or failed";
        if (IrisCompat.isShaderPackInUse())
            return "shader pack in use";
        if (level.dimensionType().skybox() != DimensionType.Skybox.OVERWORLD || level.dimensionType().hasCeiling())
            return "no sky";
        final float angle = this.levelOracle.currentCelestialAngle();
        if (angle < 90.0F || angle > 270.0F)
            return "sun up";
        return null;
    }

    private static boolean isAvailable(final AuroraStyle style) {
        return switch (style) {
            case CLASSIC -> AuroraRenderer.isAvailable();
            case REALISTIC -> RealisticAuroraRenderer.isAvailable();
            case CINEMATIC -> CinematicAuroraRenderer.isAvailable();
        };
    }

    /** The night a day time belongs to: the night that falls on that day, from sunset to sunrise. */
    static long nightOf(final long dayTime) {
        return Math.floorDiv(dayTime, DAY_LENGTH);
    }

    /** How far the night is through, 0 at sunset (angle 90) to 1 at sunrise (angle 270). */
    static float nightProgress(final float celestialAngle) {
        return (celestialAngle - 90.0F) / 180.0F;
    }

    /**
     * How visible the sky effects are through the sky fog: fully while the fog reaches the render
     * distance, fading as it closes in.
     *
     * @param renderDistance The render distance in blocks.
     * @return The fraction the effects are drawn by, 0 to 1.
     */
    public static float fogVisibility(final float skyFogEnd, final float renderDistance) {
        return Math.clamp(skyFogEnd / renderDistance, 0.0F, 1.0F);
    }

    private void renderSky(final Matrix4f viewMatrix, final float partialTick, final float starBrightness,
                           final float rainBrightness, final Vector3fc skyColor) {
        final var scene = this.scene;
        final var moment = this.moment;
        final var level = GameUtils.getWorld().orElse(null);
        if (scene == null || moment == null || level == null)
            return;

        // The aurora shows as the stars do: not by day, dimmed by rain, fully on a clear night.
        final float alpha = Math.clamp(starBrightness / FULL_STARS, 0.0F, 1.0F);
        final float time = (level.getGameTime() + partialTick) / 20.0F;
        switch (this.config.auroraOptions.style) {
            case CLASSIC -> AuroraRenderer.render(this.classic, AuroraFrame.of(this.classic, alpha, time), viewMatrix);
            case REALISTIC -> {
                final float angle = this.levelOracle.currentCelestialAngle();
                this.realisticMotion.advance(scene, moment.speed(), time);
                RealisticAuroraRenderer.render(scene, moment, this.realisticMotion, QUALITY, RealisticAurora.shadowHeight(angle),
                        RealisticAurora.moonWashout(angle, this.levelOracle.currentMoonSize()), alpha, viewMatrix, time);
            }
            case CINEMATIC -> {
                this.cinematicMotion.advance(this.cinematic, moment.speed(), time);
                CinematicAuroraRenderer.render(this.cinematic, moment, this.cinematicMotion, QUALITY, alpha, viewMatrix, time);
            }
        }
    }

    public void holdActivity(final AuroraActivity activity) {
        this.heldActivity = activity;
    }

    public void holdPhase(final RealisticAurora.Phase phase) {
        this.heldPhase = phase;
    }

    public void holdColor(final AuroraColor color) {
        this.heldColor = color;
    }

    /** Releases every hold; whether anything was held. */
    public boolean clearHeld() {
        final boolean held = this.heldActivity != null || this.heldPhase != null || this.heldColor != null;
        this.heldActivity = null;
        this.heldPhase = null;
        this.heldColor = null;
        return held;
    }

    public Optional<AuroraActivity> heldActivity() {
        return Optional.ofNullable(this.heldActivity);
    }

    public Optional<RealisticAurora.Phase> heldPhase() {
        return Optional.ofNullable(this.heldPhase);
    }

    public Optional<AuroraColor> heldColor() {
        return Optional.ofNullable(this.heldColor);
    }

    /** The realistic display showing now, the holds applied. */
    public Optional<RealisticAurora> realistic() {
        return Optional.ofNullable(this.scene);
    }

    /** The moment of the lifecycle showing now. */
    public Optional<RealisticAurora.Moment> moment() {
        return Optional.ofNullable(this.moment);
    }

    /** The night's cinematic ribbons, while the aurora shows. */
    public Optional<CinematicAurora> cinematic() {
        return this.scene == null ? Optional.empty() : Optional.ofNullable(this.cinematic);
    }

    /** Why the aurora shows or not. */
    public String status() {
        return this.status;
    }
}
