package org.belnedex.dsurround.processing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.effects.clouds.CloudLights;
import org.belnedex.dsurround.effects.lightning.LightningRenderer;
import org.belnedex.dsurround.effects.lightning.Strike;
import org.belnedex.dsurround.effects.lightning.Strikes;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.mixinutils.OptionalHook;
import org.belnedex.dsurround.runtime.oracle.IDimensionOracle;

/**
 * Owns the strikes: a bolt the level receives becomes a branching strike of the mod's in place of vanilla's bolt, and
 * a strike can be asked for near the player. The strikes are drawn over the world, or submitted as vanilla lightning
 * under a shader pack, and light the dynamic clouds; without those, they draw their own lit patches of cloud.
 */
public class LightningHandler extends AbstractClientHandler {

    /** How far from the player a strike asked for lands, in blocks. */
    static final float MIN_REACH = 24.0F;
    static final float MAX_REACH = 96.0F;

    private final CloudHandler clouds;
    private final IDimensionOracle dimensionInformation;
    private final List<Strike> strikes = new ArrayList<>();

    public LightningHandler(final CloudHandler clouds, final IDimensionOracle dimensionInformation, final Configuration config,
            final IModLog logger) {
        super("Lightning Handler", config, logger);
        this.clouds = clouds;
        this.dimensionInformation = dimensionInformation;
        // Drawn with the plain world-render handlers, after the level's translucent parts.
        IWorldRender.EVENT.register(this::render);
        // Lightning is what lights the dynamic clouds.
        clouds.setLightSource(this::offerLights);
    }

    /** Whether the mod's lightning takes the place of vanilla's bolts. */
    public boolean isActive() {
        return LightningRenderer.isUsable()
                && OptionalHook.LIGHTNING_BOLTS.status() != OptionalHook.Status.MISSING
                && (LightningRenderer.forShaderPack() || OptionalHook.WORLD_EFFECTS.status() != OptionalHook.Status.MISSING)
                && GameUtils.isInGame();
    }

    @Override
    public void process(final Player player) {
        final double now = player.level().getGameTime();
        this.strikes.removeIf(strike -> strike.isDone(strike.age(now)));
    }

    /** A bolt the level received at its foot: the mod strikes there in its place, when active. */
    public void boltArrived(final ClientLevel level, final double x, final double y, final double z) {
        if (isActive())
            strike(level, Strike.Kind.GROUND, x, y, z);
    }

    /** Strikes near the player now. Returns false when the mod's lightning is off. */
    public boolean strikeNow(final Strike.Kind kind) {
        final Player player = GameUtils.getPlayer().orElse(null);
        if (!isActive() || player == null || !(player.level() instanceof ClientLevel level))
            return false;
        final float angle = RANDOM.nextFloat() * Mth.TWO_PI;
        final float reach = RANDOM.nextFloat(MIN_REACH, MAX_REACH);
        final double x = player.getX() + Mth.cos(angle) * reach;
        final double z = player.getZ() + Mth.sin(angle) * reach;
        // A ground strike lands on the top block there; a cloud flash is in the cloud base.
        final double y = kind == Strike.Kind.GROUND ? level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z)) : cloudBase();
        strike(level, kind, x, y, z);
        return true;
    }

    private void strike(final ClientLevel level, final Strike.Kind kind, final double x, final double y, final double z) {
        final var camera = GameUtils.getMC().gameRenderer.mainCamera().position();
        final float distance = (float) Math.sqrt(camera.distanceToSqr(x, y, z));
        final float height = Math.max(cloudBase() - (float) y, 0.0F);
        this.strikes.add(new Strike(kind, x, y, z, height, level.getGameTime(), distance, RANDOM.nextLong()));
    }

    /** The lowest cloud base, from the dynamic clouds, or the dimension's cloud height without them. */
    private float cloudBase() {
        final float base = this.clouds.cloudBase();
        return Float.isNaN(base) ? this.dimensionInformation.getCloudHeight() : base;
    }

    private void render() {
        if (this.strikes.isEmpty() || !isActive())
            return;
        final Minecraft minecraft = GameUtils.getMC();
        LightningRenderer.draw(this.strikes, minecraft.gameRenderer.mainCamera(), minecraft.gameRenderer.mainRenderTarget(), now(), fogEnd(),
                !this.clouds.isLit());
    }

    /** Whether vanilla's bolt gives way to the mod's. */
    public boolean replacesBolt() {
        return isActive();
    }

    /** Under a shader pack, submits the strikes with the entities, once a frame, as vanilla lightning geometry. */
    public void submit(final SubmitNodeCollector collector, final CameraRenderState camera) {
        if (isActive() && LightningRenderer.forShaderPack())
            LightningRenderer.submitForShaderPack(collector, camera, this.strikes, now(), fogEnd(), !this.clouds.isLit());
    }

    /** The frame's lights for the dynamic clouds: each lit patch of cloud, from the camera. */
    void offerLights(final CloudLights lights, final float partialTick, final double camX, final double camY, final double camZ) {
        final ClientLevel level = GameUtils.getWorld().orElse(null);
        if (level == null)
            return;
        final double now = (double) level.getGameTime() + partialTick;
        final float fogEnd = fogEnd();
        for (final Strike strike : this.strikes) {
            final float age = strike.age(now);
            if (age < 0.0F || strike.isDone(age))
                continue;
            final float seen = Strikes.visibility(strike.distance(), fogEnd);
            final var glow = strike.glow();
            for (int p = 0; p < glow.count(); p++) {
                final float power = strike.glowBrightness(p, age) * seen;
                if (power > 0.0F)
                    lights.add((float) (strike.x() - camX) + glow.x(p), (float) (strike.y() - camY) + glow.y(p),
                            (float) (strike.z() - camZ) + glow.z(p), glow.radius(p), power);
            }
        }
    }

    /** The game time of the frame, partial tick included. */
    private static double now() {
        final Minecraft minecraft = GameUtils.getMC();
        return (double) minecraft.level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    /** Where the fog ends: the render distance, in blocks. */
    private static float fogEnd() {
        return GameUtils.getMC().options.getEffectiveRenderDistance() * 16.0F;
    }

    @Override
    public void onDisconnect() {
        this.strikes.clear();
    }
}
