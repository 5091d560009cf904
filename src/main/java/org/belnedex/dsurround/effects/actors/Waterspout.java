package org.belnedex.dsurround.effects.actors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.particles.VortexDebris;
import org.belnedex.dsurround.effects.particles.WaterspoutMist;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.sound.IAudioPlayer;
import org.belnedex.dsurround.sound.ISoundFactory;
import org.belnedex.dsurround.tags.BlockEffectTags;
import org.belnedex.dsurround.tags.FluidTags;

/**
 * A waterspout standing on open water.
 *
 * <p>It is drawn by its particles: a mist curtain on the funnel, spray on the
 * skirt, splashes around the foot, and debris lifted from the bed into the
 * column.
 *
 * <p>The spout needs open water of the same surface level all around its start,
 * checked by {@link #canStart}; once standing, it breaks up when the water under
 * its foot is no longer open water.
 */
public final class Waterspout extends VortexActor {

    private static final Traits TRAITS = new Traits(0.025F, 24, 12, 1.0);

    /** Density of the mist, swept on the column's swirl. */
    private static final float FUNNEL_PUFFS = 10F;
    /** Density of the spray on the skirt, where the funnel kicks up off the surface. */
    private static final float SPRAY_PUFFS = 3F;
    /** Fringe splashes flung from the foot. */
    private static final float SPLASHES = 2F;
    /** Odds a tick lifts a piece of the bed into the column. */
    private static final float DEBRIS_CHANCE = 0.3F;
    /** How far out from the foot debris is picked up, in blocks. */
    private static final float PICK_UP_REACH = 2F;
    /** How far below the surface debris is looked for, in blocks. */
    private static final int PICK_UP_DEPTH = 5;

    /** Reach around the start, in blocks, that must be open water at the same level. */
    private static final int OPEN_WATER = 12;

    /** The span the spout's height is clamped to. */
    static final float MIN_HEIGHT = 40F;
    static final float MAX_HEIGHT = 160F;

    /** The spout's height from its foot up to the cloud height, clamped to its span. */
    public static float height(double footY, int cloudHeight) {
        // A foot at 63.9 under clouds at 192 gives 128.1. Clouds at or below the foot give a
        // negative span, which is raised to 40.
        return Mth.clamp((float) (cloudHeight - footY), MIN_HEIGHT, MAX_HEIGHT);
    }

    private final ITagLibrary tags;

    public Waterspout(VortexPath path, int age, ITagLibrary tags, @Nullable ISoundFactory sound, IAudioPlayer audioPlayer) {
        super(TRAITS, path, age, sound, audioPlayer);
        this.tags = tags;
    }

    /** Whether a spout can start here: open water under the point and all around it. */
    public static boolean canStart(Level level, ITagLibrary tags, double x, double z) {
        final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        final int surface = surface(level, probe, Mth.floor(x), Mth.floor(z));
        // An unloaded centre fails here, before any block or fluid is read.
        if (surface == Integer.MIN_VALUE || !isOpenWater(level, tags, probe.set(Mth.floor(x), surface, Mth.floor(z)))) {
            return false;
        }
        // Every column around must be open water at the same surface level.
        return allAround(x, z, OPEN_WATER,
                (qx, qz) -> surface(level, probe, qx, qz) == surface
                        && isOpenWater(level, tags, probe.set(qx, surface, qz)));
    }

    /** The topmost block's height, or {@link Integer#MIN_VALUE} if the chunk is not loaded. */
    private static int surface(Level level, BlockPos.MutableBlockPos probe, int x, int z) {
        // The probe is shared with the caller and overwritten. The y of 0 is used only for the
        // chunk test.
        if (!level.hasChunkAt(probe.set(x, 0, z))) {
            return Integer.MIN_VALUE;
        }
        // The heightmap gives the first free level above the top blocking block. Subtracting 1
        // gives that block itself.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
    }

    /** Source water tagged for ripples. */
    private static boolean isOpenWater(Level level, ITagLibrary tags, BlockPos pos) {
        final FluidState fluid = level.getFluidState(pos);
        return fluid.isSource() && tags.is(FluidTags.WATER_RIPPLES, fluid);
    }

    @Override
    public ActorKind kind() {
        return ActorKind.WATERSPOUT;
    }

    /**
     * The foot rides this column's own surface. If that is no longer open water,
     * the spout breaks up.
     */
    @Override
    protected double foot(ClientLevel level, int x, int z) {
        final int surface = surface(level, this.probe, x, z);
        if (!isOpenWater(level, this.tags, this.probe.set(x, surface, z))) {
            // The foot is still returned this tick after breaking up.
            breakUp();
        }
        // Just under the top of the water block.
        return surface + 0.9;
    }

    @Override
    protected void show(ClientLevel level, RandomSource random, double footY, float strength, float particles) {
        final ParticleEngine particleEngine = GameUtils.getParticleManager();

        for (int left = count(FUNNEL_PUFFS * strength * particles, random.nextFloat()); left > 0; left--) {
            particleEngine.add(WaterspoutMist.create(level, this.path, this.age, footY, strength, false, random.nextFloat()));
        }
        for (int left = count(SPRAY_PUFFS * strength * particles, random.nextFloat()); left > 0; left--) {
            particleEngine.add(WaterspoutMist.create(level, this.path, this.age, footY, strength, true, 0F));
        }

        // -- splashes around the foot
        for (int left = count(SPLASHES * strength * particles, random.nextFloat()); left > 0; left--) {
            final float angle = random.nextFloat() * (float) (Math.PI * 2.0);
            // Splashes land from the foot's skirt radius out to 2 blocks beyond it.
            final float reach = this.path.radius(0F) + random.nextFloat() * 2F;
            level.addParticle(ParticleTypes.SPLASH, x() + Mth.cos(angle) * reach, footY + 0.1,
                    z() + Mth.sin(angle) * reach, 0.0, 0.1, 0.0);
        }

        // -- debris lifted from the bed ------------------------------------------
        if (random.nextFloat() < DEBRIS_CHANCE * strength * particles) {
            // With the foot at surface + 0.9, flooring it gives the surface water block, where the
            // search starts.
            tearUp(level, footY, Mth.floor(footY), random.nextFloat(), random.nextFloat());
        }
    }

    /** Lift up to one piece of the bed near the foot — or none, if no debris block is found. */
    private void tearUp(ClientLevel level, double baseY, int surface, float rollX, float rollZ) {
        // A random spot within reach of the foot.
        final int x = Mth.floor(x() + (rollX * 2F - 1F) * PICK_UP_REACH);
        // Each offset falls in [-2, 2) blocks of the foot on its axis.
        final int z = Mth.floor(z() + (rollZ * 2F - 1F) * PICK_UP_REACH);
        // Straight down, but only a few blocks deep.
        for (int y = surface; y > surface - PICK_UP_DEPTH; y--) {
            final BlockState state = level.getBlockState(this.probe.set(x, y, z));
            if (this.tags.is(BlockEffectTags.WATERSPOUT_DEBRIS, state)) {
                GameUtils.getParticleManager()
                        .add(VortexDebris.create(level, this.path, this.age, baseY, state, this.probe.immutable(), true));
                return;
            }
            // Out of the water without finding debris: nothing to lift.
            if (state.getFluidState().isEmpty()) {
                return;
            }
        }
    }
}
