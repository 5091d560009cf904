package org.belnedex.dsurround.runtime.audio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTEfx;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.runtime.audio.effects.Efx;

/// The processing of the game's sounds through OpenAL effects: each source that plays a sound in the world gets a
/// [SourceContext] on the sound engine's context, and the sound queue runs their frames (and those of the other
/// source providers) at the end of each client tick.
public final class EnhancedSoundProcessor {

    /// The contexts of the game's playing sources, by source id.
    static final Map<Integer, SourceContext> CONTEXTS = new ConcurrentHashMap<>();
    private static volatile @Nullable Efx efx;
    private static boolean registered;

    private EnhancedSoundProcessor() {
    }

    /// Whether sounds go through the OpenAL effects: enhanced sounds are on and the effects were built.
    public static boolean isAvailable() {
        return efx != null;
    }

    /// The sound engine loaded its OpenAL context: builds the effects on it, one reverb slot per send of its device.
    public static synchronized void initialize() {
        CONTEXTS.clear();
        efx = null;
        if (!AudioUtilities.doEnhancedSounds())
            return;
        try {
            final long device = ALC10.alcGetContextsDevice(ALC10.alcGetCurrentContext());
            final var built = Efx.create(ALC10.alcGetInteger(device, EXTEfx.ALC_MAX_AUXILIARY_SENDS));
            efx = built;
            Library.LOGGER.info("Enhanced sound processing ready (aux sends: %d)", built.sends());
        } catch (final Throwable t) {
            Library.LOGGER.error(t, "Unable to set up enhanced sound processing; sounds will play without it");
            return;
        }
        if (!registered) {
            registered = true;
            SourceProviders.register(action -> CONTEXTS.values().forEach(context -> {
                context.tick();
                if (context.shouldExecute())
                    action.accept(context);
            }));
            IClientTickEnd.EVENT.register(client -> SourceProviders.runDue());
        }
    }

    /// A sound starts on OpenAL source `sourceId`. One relative to the listener has no place in the world to process.
    public static void onPlay(final SoundInstance sound, final int sourceId) {
        final var current = efx;
        if (current == null || AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_RELATIVE) == AL10.AL_TRUE)
            return;
        final var context = new SourceContext(sourceId, current, new SoundEmitter(sound));
        context.exec();
        CONTEXTS.put(sourceId, context);
    }

    /// Source `sourceId` is released: its effects come off.
    public static void onRelease(final int sourceId) {
        final var context = CONTEXTS.remove(sourceId);
        if (context != null)
            context.disable();
    }

    /// A game sound as an emitter: where it is now, and the filter it carries.
    private record SoundEmitter(SoundInstance sound) implements SourceContext.Emitter {

        @Override
        public Vec3 position() {
            return new Vec3(this.sound.getX(), this.sound.getY(), this.sound.getZ());
        }

        @Override
        public @Nullable FixedFilter fixedFilter() {
            return this.sound instanceof FixedFilter.Carrier carrier ? carrier.fixedFilter() : null;
        }
    }
}
