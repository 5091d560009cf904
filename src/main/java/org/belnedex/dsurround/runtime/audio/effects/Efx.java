package org.belnedex.dsurround.runtime.audio.effects;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTEfx;
import org.lwjgl.openal.EXTThreadLocalContext;

/// The reverb of the enhanced sound processing on one OpenAL context: an auxiliary effect slot per send of the
/// device, each holding a reverb for a bigger room than the one before. Sources send into them through filters.
public final class Efx {

    /// The sound queue runs once at the end of each client tick.
    private static final long UPDATE_MILLIS = 50;
    /// Decay times of the smallest and the largest room, in seconds.
    private static final float SMALL_ROOM_DECAY = 0.3F;
    private static final float LARGE_ROOM_DECAY = 4.0F;

    private final long context;
    private final int[] slots;
    private volatile boolean muted;

    private Efx(final long context, final int[] slots) {
        this.context = context;
        this.slots = slots;
    }

    /// Builds the slots on the context current on this thread, one per send. Throws when there is no context with
    /// effects, no send, or OpenAL refuses.
    public static Efx create(final int sends) {
        final long context = ALC10.alcGetCurrentContext();
        if (context == 0 || sends < 1 || !ALC10.alcIsExtensionPresent(ALC10.alcGetContextsDevice(context), "ALC_EXT_EFX"))
            throw new IllegalStateException("No OpenAL context with effects and sends (sends: " + sends + ")");
        final var slots = new int[sends];
        for (int i = 0; i < sends; i++) {
            final int effect = EXTEfx.alGenEffects();
            EXTEfx.alEffecti(effect, EXTEfx.AL_EFFECT_TYPE, EXTEfx.AL_EFFECT_REVERB);
            final float size = sends == 1 ? 0 : (float) i / (sends - 1);
            EXTEfx.alEffectf(effect, EXTEfx.AL_REVERB_DECAY_TIME, SMALL_ROOM_DECAY + size * (LARGE_ROOM_DECAY - SMALL_ROOM_DECAY));
            slots[i] = EXTEfx.alGenAuxiliaryEffectSlots();
            EXTEfx.alAuxiliaryEffectSloti(slots[i], EXTEfx.AL_EFFECTSLOT_EFFECT, effect);
        }
        final int error = AL10.alGetError();
        if (error != AL10.AL_NO_ERROR)
            throw new IllegalStateException("OpenAL refused the reverb slots (error " + error + ")");
        return new Efx(context, slots);
    }

    public int sends() {
        return this.slots.length;
    }

    /// Whether this is still the effect in use: it hasn't been muted.
    public boolean isCurrent() {
        return !this.muted;
    }

    /// No frame applies anything from now on: the context is going away.
    public void mute() {
        this.muted = true;
    }

    /// How far apart the frames that update the sources run, in milliseconds.
    public long updateMillis() {
        return UPDATE_MILLIS;
    }

    /// The slot that send `send` of a source feeds: the rooms grow with the send.
    public int slot(final int send) {
        return this.slots[send];
    }

    /// Runs OpenAL work on this effect's context, unless muted; the thread's context is put back after.
    public void run(final Runnable work) {
        if (this.muted)
            return;
        final boolean other = ALC10.alcGetCurrentContext() != this.context;
        final long previous = other ? EXTThreadLocalContext.alcGetThreadContext() : 0;
        if (other)
            EXTThreadLocalContext.alcSetThreadContext(this.context);
        try {
            work.run();
        } finally {
            if (other)
                EXTThreadLocalContext.alcSetThreadContext(previous);
        }
    }
}
