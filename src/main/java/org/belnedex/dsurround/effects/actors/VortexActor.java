package org.belnedex.dsurround.effects.actors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.sound.IAudioPlayer;
import org.belnedex.dsurround.sound.ISoundFactory;

/*
 * The shared body of actors that follow a vortex path: walk the foot point, break up,
 * play the sound on a timer and hand the remaining strength to the visual.
 */
public abstract class VortexActor implements IActor {

    private static final int AROUND = 8;

    protected record Traits(float breakUp, int soundTicks, int soundTicksMore, double soundHeight) {
    }

    @FunctionalInterface
    protected interface ColumnTest {
        boolean test(int x, int z);
    }

    protected final VortexPath path;
    protected final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
    private final Traits traits;
    @Nullable
    private final ISoundFactory sound;
    private final IAudioPlayer audioPlayer;

    protected int age;
    private float intact = 1.0f;
    private boolean breakingUp;
    private int nextSound;

    protected VortexActor(final Traits traits, final VortexPath path, final int age, @Nullable final ISoundFactory sound, IAudioPlayer audioPlayer) {
        this.traits = traits;
        this.path = path;
        this.age = age;
        this.sound = sound;
        this.audioPlayer = audioPlayer;
        // Starting the timer at the current age lets the first sound play on the first tick with
        // any strength.
        this.nextSound = age;
    }

    @Override
    public double x() {
        return this.path.x(this.age);
    }

    @Override
    public double z() {
        return this.path.z(this.age);
    }

    @Override
    public final boolean tick(final ClientLevel level, final float particles) {
        // Age advances first, so lifetime counts every tick, unloaded ones included. intact is
        // checked before this tick's fade, so the tick that drives it to zero still runs with zero
        // strength.
        if (++this.age >= this.path.lifetime() || this.intact <= 0f)
            return false;

        final var x = Mth.floor(x());
        final var z = Mth.floor(z());
        // Age still advances here, so the lifetime can run out while unloaded.
        if (!level.hasChunkAt(this.probe.set(x, 0, z)))
            // The column isn't loaded: keep the actor alive without doing anything.
            return true;

        final var footY = foot(level, x, z);
        if (Double.isNaN(footY))
            return false;

        if (this.breakingUp)
            this.intact -= this.traits.breakUp();

        // intact can fall below zero during the last fade step, hence the clamp.
        final var strength = this.path.strength(this.age) * Math.max(0f, this.intact);
        if (strength > 0f && this.age >= this.nextSound) {
            // For example, with 20 and 15 the next sound comes 20 to 35 ticks later. The timer
            // only moves while strength is positive.
            this.nextSound = this.age + this.traits.soundTicks() + level.getRandom().nextInt(this.traits.soundTicksMore() + 1);
            if (this.sound != null)
                this.audioPlayer.play(this.sound.createAtLocation(x(), footY + this.traits.soundHeight(), z(), strength));
        }

        if (particles > 0f && strength > 0f)
            show(level, level.getRandom(), footY, strength, particles);
        return true;
    }

    /**
     * The foot height of the actor at the given block column. Returning NaN ends
     * the actor.
     */
    protected abstract double foot(ClientLevel level, int x, int z);

    protected abstract void show(ClientLevel level, RandomSource random, double footY, float strength, float particles);

    /**
     * Starts the actor's break-up; its strength then fades out over the following
     * ticks.
     */
    protected void breakUp() {
        this.breakingUp = true;
    }

    protected boolean isBreakingUp() {
        return this.breakingUp;
    }

    @Override
    public boolean isEnding() {
        return this.breakingUp;
    }

    /**
     * Whether every one of eight points on a circle of the given reach around the
     * point passes the test.
     */
    protected static boolean allAround(final double x, final double z, final int reach, final ColumnTest test) {
        for (var i = 0; i < AROUND; i++) {
            // Points lie 45 degrees apart, starting on the +x axis, and each is floored to a block
            // column.
            final var angle = Mth.TWO_PI * i / AROUND;
            if (!test.test(Mth.floor(x + Mth.cos(angle) * reach), Mth.floor(z + Mth.sin(angle) * reach)))
                return false;
        }
        return true;
    }

    /**
     * A fractional expected count, kept honest by rolling the remainder.
     */
    static int count(final float expected, final float roll) {
        // For example, 2.3 yields 2, plus 1 when roll is below 0.3, so the average stays 2.3.
        final var whole = (int) expected;
        return whole + (roll < expected - whole ? 1 : 0);
    }

}
