package org.belnedex.dsurround.effects.actors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.particles.VortexDebris;
import org.belnedex.dsurround.effects.particles.VortexPuff;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.sound.IAudioPlayer;
import org.belnedex.dsurround.sound.ISoundFactory;
import org.belnedex.dsurround.tags.BlockEffectTags;

/*
 * A swirling column walking over the ground: puffs in the funnel and the skirt,
 * optional snowflakes, and debris picked up from the surface near its foot.
 */
public final class GroundVortex extends VortexActor {

    /** A ground vortex's look, and the blocks it may form over. */
    public record Style(ActorKind kind, TagKey<Block> sources, @Nullable TagKey<Block> scraps, boolean groundColor, float shade, float grey, float snowflakes) {
    }

    /**
     * Dust devils take their colour from the ground and drop scraps. Snowspouts keep the given
     * colour and add about 1.5 snowflakes per tick at full strength.
     */
    public static final Style DUST_DEVIL = new Style(ActorKind.DUST_DEVIL, BlockEffectTags.DUST_SOURCES, BlockEffectTags.DUST_DEVIL_DEBRIS, true, 0.72f, 0.35f, 0.0f);
    public static final Style SNOWSPOUT = new Style(ActorKind.SNOWSPOUT, BlockEffectTags.SNOWSPOUT_SOURCES, null, false, 0.95f, 0.0f, 1.5f);

    public static final int SNOW_COLOR = 0xFFFFFF;

    /**
     * Strength fades over about 30 ticks once breaking up. The sound repeats every 30 to 50 ticks,
     * 1 block above the foot.
     */
    private static final Traits TRAITS = new Traits(0.033333335f, 30, 20, 1.0);

    private static final float FUNNEL_PUFFS = 5;
    private static final float SKIRT_PUFFS = 2;
    /**
     * At most one pick-up per tick, with chance 0.5 * strength * particles.
     */
    private static final float DEBRIS_CHANCE = 0.5f;
    /**
     * How far from the centre, on either axis, debris may be picked up.
     */
    private static final float PICK_UP_REACH = 1.5f;
    /**
     * How far the ground may rise between probes before the column breaks up.
     */
    private static final int CLIMB = 2;
    /**
     * The share of the ground colour blended into the column's colour per tick.
     */
    static final float COLOR_BLEND = 0.04f;

    private final Style style;
    private final ITagLibrary tags;

    /**
     * The column's colour; starts as given and follows the ground once
     * colorFromGround is set.
     */
    private int color;
    /**
     * The first matching ground block sets the colour outright; later ones only blend into it.
     */
    private boolean colorFromGround;
    /**
     * The ground height from the last tick before break-up; Integer.MIN_VALUE until the first
     * probe.
     */
    private int lastGroundY = Integer.MIN_VALUE;

    public GroundVortex(final Style style, final VortexPath path, final int age, final int color, final ITagLibrary tags, @Nullable ISoundFactory sound, IAudioPlayer audioPlayer) {
        super(TRAITS, path, age, sound, audioPlayer);
        this.style = style;
        this.color = color;
        this.tags = tags;
    }

    /**
     * Whether a vortex can start at the point: a dry source block below the surface,
     * or a source block at the surface.
     */
    public static boolean canStart(final Style style, final Level level, final ITagLibrary tags, final double x, final double z) {
        // Y 0 is only used for the chunk check; the heightmap supplies the real height.
        final var feet = BlockPos.containing(x, 0, z);
        if (!level.hasChunkAt(feet))
            return false;

        // MOTION_BLOCKING gives the Y just above the top motion-blocking block. So ground - 1 is
        // the top block and ground is whatever sits on it.
        final var ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, feet.getX(), feet.getZ());
        final var under = level.getBlockState(feet.atY(ground - 1));
        // Only the block below must be dry; the block at the surface has no fluid check.
        return (under.getFluidState().isEmpty() && tags.is(style.sources(), under))
                || tags.is(style.sources(), level.getBlockState(feet.atY(ground)));
    }

    @Override
    public ActorKind kind() {
        return this.style.kind();
    }

    @Override
    protected double foot(final ClientLevel level, final int x, final int z) {
        final var groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Walking over fluid, or climbing a ledge too steep: the column breaks up.
        if (!level.getFluidState(this.probe.set(x, groundY - 1, z)).isEmpty()
                || (this.lastGroundY != Integer.MIN_VALUE && groundY - this.lastGroundY > CLIMB)) {
            breakUp();
        }

        // While breaking up, the column must not rise again.
        final int draw;
        // The check also covers a break-up started earlier this tick, so a too-steep climb is
        // drawn at the old height. lastGroundY is frozen from then on, so the column may sink but
        // never rises above it.
        if (isBreakingUp() && this.lastGroundY != Integer.MIN_VALUE) {
            draw = Math.min(groundY, this.lastGroundY);
        } else {
            draw = groundY;
            this.lastGroundY = groundY;
        }

        final var ground = level.getBlockState(this.probe.set(x, draw - 1, z));
        if (this.style.groundColor() && tags.is(this.style.sources(), ground)) {
            // The probe still points at draw - 1, the block just read.
            final int dust = ground.getMapColor(level, this.probe).col;
            this.color = this.colorFromGround ? blend(this.color, dust, COLOR_BLEND) : dust;
            this.colorFromGround = true;
        }
        return draw;
    }

    @Override
    protected void show(final ClientLevel level, final RandomSource random, final double groundY, final float strength, final float particles) {
        final var particleManager = GameUtils.getParticleManager();

        for (var n = count(FUNNEL_PUFFS * strength * particles, random.nextFloat()); n > 0; n--)
            particleManager.add(VortexPuff.create(level, this.path, this.age, groundY, this.color, this.style.shade(), this.style.grey(), strength, false));

        for (var n = count(SKIRT_PUFFS * strength * particles, random.nextFloat()); n > 0; n--)
            particleManager.add(VortexPuff.create(level, this.path, this.age, groundY, this.color, this.style.shade(), this.style.grey(), strength, true));

        for (var n = count(this.style.snowflakes() * strength * particles, random.nextFloat()); n > 0; n--) {
            final var y = random.nextFloat() * this.path.height();
            final var angle = random.nextFloat() * Mth.TWO_PI;
            final var r = this.path.radius(y);
            final var tangent = this.path.tangent(angle, r);
            final var speed = Math.abs(this.path.spin(r)) * r;
            level.addParticle(ParticleTypes.SNOWFLAKE, this.path.axisX(y, this.age) + Mth.cos(angle) * r, groundY + y,
                    this.path.axisZ(y, this.age) + Mth.sin(angle) * r, Mth.cos(tangent) * speed, 0.05, Mth.sin(tangent) * speed);
        }

        if (random.nextFloat() < DEBRIS_CHANCE * strength * particles)
            pickUp(level, random.nextFloat(), random.nextFloat());
    }

    /**
     * Lifts a debris particle from a block near the foot: a scrap block or a source
     * block at the surface, or else a source block just below it.
     */
    private void pickUp(final ClientLevel level, final float u, final float v) {
        // u and v are in [0, 1), giving offsets in [-1.5, 1.5).
        final var x = Mth.floor(x() + (2 * u - 1) * PICK_UP_REACH);
        final var z = Mth.floor(z() + (2 * v - 1) * PICK_UP_REACH);
        final var groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);

        var state = level.getBlockState(this.probe.set(x, groundY, z));
        // Scraps are only looked for at the surface, and they win over sources there.
        final var scrap = this.style.scraps() != null && tags.is(this.style.scraps(), state);
        if (!scrap) {
            if (!(tags.is(this.style.sources(), state))) {
                // Fall back to the block below the surface.
                state = level.getBlockState(this.probe.setY(groundY - 1));
                if (!tags.is(this.style.sources(), state))
                    return;
            }
        }

        // immutable() takes a fixed copy, because the probe is reused.
        GameUtils.getParticleManager().add(VortexDebris.create(level, this.path, this.age, groundY, state, this.probe.immutable(), scrap));
    }

    /**
     * One tick's creep of a colour towards another: every channel moves at least one
     * step towards where it is going, so the drift never sticks short of its target.
     */
    static int blend(final int from, final int to, final float t) {
        // For example, a channel at 100 blending towards 110 with t 0.04 lerps to 100.4 and rounds
        // back to 100. The nudge below makes it 101, and a channel already at its target stays
        // put.
        var r = Math.round(Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
        var g = Math.round(Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
        var b = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
        if (r == ((from >> 16) & 0xFF)) r += Integer.signum(((to >> 16) & 0xFF) - r);
        if (g == ((from >> 8) & 0xFF)) g += Integer.signum(((to >> 8) & 0xFF) - g);
        if (b == (from & 0xFF)) b += Integer.signum((to & 0xFF) - b);
        // Only the low 24 bits are built, so any alpha in the inputs is dropped.
        return (r << 16) | (g << 8) | b;
    }

}
