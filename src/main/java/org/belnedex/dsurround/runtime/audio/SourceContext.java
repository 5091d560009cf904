package org.belnedex.dsurround.runtime.audio;

import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.EXTEfx;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.runtime.audio.effects.Efx;

/// The effects on one playing OpenAL source. A frame samples the blocks around the emitter: those between it and
/// the listener muffle it through the source's direct filter (on top of the fixed filter its sound carries), and
/// how closed in it is, and how far the walls are, set its send into the reverb slot of the Efx for that room size.
public final class SourceContext implements Callable<Void> {

    /// Ticks between frames while the world around doesn't change.
    static final int TICKS_PER_FRAME = 10;
    /// Each block in the way keeps this share of the gain and of the high frequencies.
    static final float OCCLUDED_GAIN = 0.8F;
    static final float OCCLUDED_GAIN_HF = 0.3F;
    /// How far the room's walls are looked for, and how far along the way to the listener blocks count.
    static final double ROOM_REACH = 16;
    static final double OCCLUSION_REACH = 64;
    private static final int STEPS_PER_BLOCK = 4;
    /// The directions the room is sampled in: the six sides and the eight corners.
    private static final Vec3[] DIRECTIONS = directions();

    private final int id;
    private final Efx efx;
    private final Emitter emitter;
    /// The source's filters, made by the first frame; 0 until then.
    int directFilter;
    int[] sendFilters = new int[0];
    private int ticks;
    private long generation;
    private volatile boolean disabled;

    public SourceContext(final int sourceId, final Efx efx, final Emitter emitter) {
        this.id = sourceId;
        this.efx = efx;
        this.emitter = emitter;
    }

    public int getId() {
        return this.id;
    }

    /// Starts the effects on the source: the first frame, now.
    public void exec() {
        call();
    }

    /// A tick passes for the source, bringing its next frame nearer.
    public void tick() {
        this.ticks++;
    }

    /// Whether a frame is due: enough ticks since the last one, or the world around the player changed.
    public boolean shouldExecute() {
        return !this.disabled && (this.ticks >= TICKS_PER_FRAME || WorldChangeTracker.generation() != this.generation);
    }

    /// Takes the effects off the source and drops its filters; no frame runs after.
    public void disable() {
        if (this.disabled)
            return;
        this.disabled = true;
        if (this.directFilter == 0)
            return;
        this.efx.run(() -> {
            AL10.alSourcei(this.id, EXTEfx.AL_DIRECT_FILTER, EXTEfx.AL_FILTER_NULL);
            for (int send = 0; send < this.sendFilters.length; send++)
                AL11.alSource3i(this.id, EXTEfx.AL_AUXILIARY_SEND_FILTER, EXTEfx.AL_EFFECTSLOT_NULL, send, EXTEfx.AL_FILTER_NULL);
            EXTEfx.alDeleteFilters(this.directFilter);
            EXTEfx.alDeleteFilters(this.sendFilters);
        });
    }

    /// A frame: samples the surroundings and sets the filters and sends.
    @Override
    public Void call() {
        if (this.disabled)
            return null;
        this.ticks = 0;
        this.generation = WorldChangeTracker.generation();
        final var level = GameUtils.getWorld();
        final var player = GameUtils.getPlayer();
        final var found = level.isPresent() && player.isPresent()
                ? Surroundings.sample(level.get(), this.emitter.position(), player.get().getEyePosition(), this.efx.sends())
                : Surroundings.open(this.efx.sends());
        this.efx.run(() -> apply(found));
        return null;
    }

    private void apply(final Surroundings found) {
        if (this.directFilter == 0) {
            this.directFilter = EXTEfx.alGenFilters();
            this.sendFilters = new int[this.efx.sends()];
            EXTEfx.alGenFilters(this.sendFilters);
        }
        final var fixed = this.emitter.fixedFilter();
        final float gainLF = fixed == null ? 1 : fixed.gainLF();
        final float gainHF = (fixed == null ? 1 : fixed.gainHF()) * found.directGainHF();
        // Blocks in the way cut the highs, so a fixed filter that cuts the lows becomes a band pass.
        if (gainLF < 1) {
            EXTEfx.alFilteri(this.directFilter, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_BANDPASS);
            EXTEfx.alFilterf(this.directFilter, EXTEfx.AL_BANDPASS_GAIN, found.directGain());
            EXTEfx.alFilterf(this.directFilter, EXTEfx.AL_BANDPASS_GAINLF, gainLF);
            EXTEfx.alFilterf(this.directFilter, EXTEfx.AL_BANDPASS_GAINHF, gainHF);
        } else {
            EXTEfx.alFilteri(this.directFilter, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            EXTEfx.alFilterf(this.directFilter, EXTEfx.AL_LOWPASS_GAIN, found.directGain());
            EXTEfx.alFilterf(this.directFilter, EXTEfx.AL_LOWPASS_GAINHF, gainHF);
        }
        AL10.alSourcei(this.id, EXTEfx.AL_DIRECT_FILTER, this.directFilter);
        for (int send = 0; send < this.sendFilters.length; send++) {
            EXTEfx.alFilteri(this.sendFilters[send], EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            EXTEfx.alFilterf(this.sendFilters[send], EXTEfx.AL_LOWPASS_GAIN, found.sendGains()[send]);
            AL11.alSource3i(this.id, EXTEfx.AL_AUXILIARY_SEND_FILTER, this.efx.slot(send), send, this.sendFilters[send]);
        }
    }

    private static Vec3[] directions() {
        final var directions = new Vec3[14];
        int next = 0;
        for (int axis = 0; axis < 3; axis++)
            for (int sign = -1; sign <= 1; sign += 2)
                directions[next++] = new Vec3(axis == 0 ? sign : 0, axis == 1 ? sign : 0, axis == 2 ? sign : 0);
        for (int x = -1; x <= 1; x += 2)
            for (int y = -1; y <= 1; y += 2)
                for (int z = -1; z <= 1; z += 2)
                    directions[next++] = new Vec3(x, y, z).normalize();
        return directions;
    }

    /// What a frame found around the source: the direct path's gains, and the gain of each send.
    record Surroundings(float directGain, float directGainHF, float[] sendGains) {

        static Surroundings open(final int sends) {
            return new Surroundings(1, 1, new float[sends]);
        }

        static Surroundings sample(final BlockGetter level, final Vec3 emitter, final Vec3 listener, final int sends) {
            final int between = blocksBetween(level, emitter, listener);
            int hits = 0;
            double distances = 0;
            for (final var direction : DIRECTIONS) {
                final double distance = wallDistance(level, emitter, direction);
                if (distance > 0) {
                    hits++;
                    distances += distance;
                }
            }
            final var sendGains = new float[sends];
            if (hits > 0) {
                // The further the walls, the bigger the room, and the later the send whose reverb is used.
                final double roomSize = distances / hits / ROOM_REACH;
                sendGains[Math.min(sends - 1, (int) (roomSize * sends))] = (float) hits / DIRECTIONS.length;
            }
            return new Surroundings((float) Math.pow(OCCLUDED_GAIN, between), (float) Math.pow(OCCLUDED_GAIN_HF, between), sendGains);
        }

        /// The blocks in the way from the emitter to the listener, leaving out the emitter's and the listener's own.
        static int blocksBetween(final BlockGetter level, final Vec3 emitter, final Vec3 listener) {
            final var toListener = listener.subtract(emitter);
            final double length = Math.min(toListener.length(), OCCLUSION_REACH);
            final var end = BlockPos.containing(listener);
            var last = BlockPos.containing(emitter);
            int count = 0;
            final int steps = (int) Math.ceil(length * STEPS_PER_BLOCK);
            for (int step = 1; step < steps; step++) {
                final var pos = BlockPos.containing(emitter.add(toListener.normalize().scale(length * step / steps)));
                if (pos.equals(last) || pos.equals(end))
                    continue;
                last = pos;
                if (level.getBlockState(pos).blocksMotion())
                    count++;
            }
            return count;
        }

        /// How far the first block that stops the ray is from the emitter, or 0 when none is within reach.
        static double wallDistance(final BlockGetter level, final Vec3 emitter, final Vec3 direction) {
            final var start = BlockPos.containing(emitter);
            for (double distance = 1.0 / STEPS_PER_BLOCK; distance <= ROOM_REACH; distance += 1.0 / STEPS_PER_BLOCK) {
                final var pos = BlockPos.containing(emitter.add(direction.scale(distance)));
                if (!pos.equals(start) && level.getBlockState(pos).blocksMotion())
                    return distance;
            }
            return 0;
        }
    }

    /// Where a source's sound comes from, and the fixed filter it carries, if any.
    public interface Emitter extends FixedFilter.Carrier {

        Vec3 position();

        @Override
        default @Nullable FixedFilter fixedFilter() {
            return null;
        }
    }
}
