package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.NotNull;

/**
 * Firefly lights: a firefly that wanders about the bush it came from and flashes, lit for a moment now and then,
 * casting a small light while it is lit. It is drawn with only the visible dot of the firefly texture.
 */
public final class FireflyParticle extends SingleQuadParticle {

    /** The layer firefly glows are drawn in: translucent quads of the particle atlas. */
    public static final SingleQuadParticle.Layer LAYER = new SingleQuadParticle.Layer(true, TextureAtlas.LOCATION_PARTICLES, RenderPipelines.PARTICLE);

    /** How big the visible dot is drawn, in blocks. */
    private static final float DOT_SIZE = 0.06F;
    /** Ticks a flash lasts, and the ticks between flashes: a minimum and a random extra. */
    private static final int FLASH_TICKS = 10;
    private static final int DARK_TICKS = 20;
    private static final int MORE_DARK_TICKS = 40;
    /** Speed of the wander, in blocks per tick, and the share of it that may turn each tick. */
    private static final float WANDER = 0.02F;
    private static final float TURN = 0.2F;
    /** Yellow-green. */
    private static final float RED = 0.75F;
    private static final float GREEN = 1.0F;
    private static final float BLUE = 0.3F;
    private static final float LIGHT_STRENGTH = 0.25F;
    private static final float LIGHT_RADIUS = 2.5F;
    private static final int FULL_BRIGHT = 0xF000F0;

    /** Ticks until the next flash starts. */
    private int untilFlash;
    /** Ticks the current flash has left; 0 while dark. */
    private int flash;

    private FireflyParticle(final ClientLevel level, final double x, final double y, final double z) {
        super(level, x, y, z, DSurroundParticleSprites.FIREFLY.first());
        final RandomSource random = level.getRandom();
        this.lifetime = 200 + random.nextInt(100);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.quadSize = DOT_SIZE;
        this.untilFlash = random.nextInt(DARK_TICKS + MORE_DARK_TICKS);
        this.setColor(RED, GREEN, BLUE);
    }

    /** A firefly at a firefly bush, in place of the game's. */
    public static FireflyParticle create(final ClientLevel level, final double x, final double y, final double z) {
        return new FireflyParticle(level, x, y, z);
    }

    @Override
    public void tick() {
        final RandomSource random = this.level.getRandom();
        // The heading drifts a little each tick; the speed stays WANDER.
        this.xd = Mth.lerp(TURN, this.xd, (random.nextFloat() - 0.5F) * 2.0F * WANDER);
        this.yd = Mth.lerp(TURN, this.yd, (random.nextFloat() - 0.5F) * WANDER);
        this.zd = Mth.lerp(TURN, this.zd, (random.nextFloat() - 0.5F) * 2.0F * WANDER);
        if (this.flash > 0)
            this.flash--;
        else if (--this.untilFlash <= 0) {
            this.flash = FLASH_TICKS;
            this.untilFlash = DARK_TICKS + random.nextInt(MORE_DARK_TICKS);
        }
        super.tick();
    }

    @Override
    public void extract(@NotNull final QuadParticleRenderState state, @NotNull final Camera camera, final float partialTick) {
        // The flash swells and fades over its ticks: brightest halfway.
        final float glow = this.flash <= 0 ? 0.0F : Mth.sin((this.flash - partialTick) / FLASH_TICKS * Mth.PI);
        this.alpha = Mth.clamp(glow, 0.0F, 1.0F);
        super.extract(state, camera, partialTick);
        if (this.alpha > 0.0F && PointLights.fireflyLightsOn())
            PointLights.add(Mth.lerp(partialTick, this.xo, this.x), Mth.lerp(partialTick, this.yo, this.y), Mth.lerp(partialTick, this.zo, this.z),
                    RED, GREEN, BLUE, LIGHT_STRENGTH * this.alpha, LIGHT_RADIUS);
    }

    // The quad shows only the dot: the square of the texture around its visible pixels.
    @Override
    protected float getU0() {
        return this.sprite.getU(FireflyDot.bounds().u0());
    }

    @Override
    protected float getU1() {
        return this.sprite.getU(FireflyDot.bounds().u1());
    }

    @Override
    protected float getV0() {
        return this.sprite.getV(FireflyDot.bounds().v0());
    }

    @Override
    protected float getV1() {
        return this.sprite.getV(FireflyDot.bounds().v1());
    }

    @Override
    protected int getLightCoords(final float partialTick) {
        return FULL_BRIGHT;
    }

    @Override
    @NotNull
    public Layer getLayer() {
        return LAYER;
    }
}
