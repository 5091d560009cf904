package org.belnedex.dsurround.runtime.audio.voicechat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.ICollectDiagnostics;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.logging.LogThrottle;
import org.belnedex.dsurround.runtime.audio.ISourceProvider;
import org.belnedex.dsurround.runtime.audio.SourceProviders;

/**
 * Applies sound processing to voices.
 *
 * <p>The voice chat mod plays each voice from its own OpenAL source and tells us when
 * it writes to one. Each such source gets a {@link Voice} from the backend, which is
 * handed to the sound queue as a source provider while the voice keeps being heard.
 */
public final class VoiceSounds implements ISourceProvider {

    /**
     * A source nobody has written to for this long is forgotten.
     */
    static final long FORGET_AFTER_NANOS = TimeUnit.SECONDS.toNanos(5);

    private final Backend backend;
    private final LongSupplier clock;
    /**
     * Only the first 10 errors are logged; later ones are swallowed.
     */
    private final LogThrottle<Object> errors;
    private final String label;

    /**
     * What makes voices for the current context, or null when there is none or it
     * could not be built.
     */
    private volatile VoiceFactory factory;

    /**
     * Whether a context is currently live.
     */
    private volatile boolean hasContext;

    private final Map<UUID, Channel> channels = new ConcurrentHashMap<>();

    /**
     * The clock is in nanoseconds, the same unit as FORGET_AFTER_NANOS.
     */
    VoiceSounds(Backend backend, LongSupplier clock, IModLog logger) {
        this(backend, clock, logger, "Voice chat");
    }

    VoiceSounds(Backend backend, LongSupplier clock, IModLog logger, String label) {
        this.label = label;
        this.backend = backend;
        this.clock = clock;
        this.errors = LogThrottle.firstN(logger, "voice chat sound errors", null, 10);
    }

    /**
     * Creates it, registers it with the sound queue, and adds its line to the
     * diagnostics.
     */
    public static VoiceSounds create(IModLog logger) {
        return create(logger, "Voice chat");
    }

    /**
     * Creates one that identifies itself in diagnostics with {@code label}.
     */
    public static VoiceSounds create(IModLog logger, String label) {
        var voices = new VoiceSounds(new OpenALBackend(logger), System::nanoTime, logger, label);
        // Once registered, the sound queue calls forEachDue to run due voices.
        SourceProviders.register(voices);
        ICollectDiagnostics.EVENT.register(event -> event.add(CollectDiagnosticsEvent.Section.Systems, voices.diagnostics()));
        return voices;
    }

    /**
     * A context was created on {@code device}. Builds the factory for the voices on it;
     * what equipment makes one possible is for the backend to know.
     */
    public void onContextCreated(long device) {
        // Cleared before the channels, so a concurrent onSound finds no factory and adds nothing
        // that belongs to the old context.
        this.factory = null;
        this.channels.clear();
        this.factory = this.backend.open(device);
        // Set even when open returned null; diagnostics then reports "not processed" instead of
        // "not connected".
        this.hasContext = true;
    }

    /**
     * The context went away. Drops whatever references belong to the old one, and
     * silences the effect that was built against it.
     */
    public void onContextDestroyed() {
        // Take the factory away first, so that nothing can reach it once it is closed.
        var factory = this.factory;
        // Cleared before close, so onSound and forEachDue stop reaching the old factory and
        // channels before its effect is muted.
        this.hasContext = false;
        this.factory = null;
        this.channels.clear();

        if (factory != null) {
            try {
                // Close errors are throttled and never propagate into the device close event.
                factory.close();
            } catch (Throwable t) {
                this.errors.error(t, "Unable to silence voice chat's effects");
            }
        }
    }

    /**
     * There is a factory, and processing is active.
     */
    public boolean isProcessing() {
        return this.factory != null && this.backend.isActive();
    }

    /** For the diagnostics screen. */
    String diagnostics() {
        var factory = this.factory;
        if (factory == null) {
            return this.label + (this.hasContext ? ": not processed" : ": not connected");
        }

        if (!this.backend.isActive()) {
            return this.label + ": processing off";
        }

        return "%s: %d voices (sends: %d)".formatted(this.label, this.channels.size(), factory.sends());
    }

    /**
     * A sound was written to {@code channelId}'s voice, from {@code sourceId}.
     *
     * @param position where that voice is, or null when it has no world position
     */
    public void onSound(UUID channelId, int sourceId, @Nullable Vec3 position) {
        // Read once, since another thread may clear the field while this runs.
        var factory = this.factory;
        if (factory == null) {
            return;
        }

        try {
            var channel = this.channels.get(channelId);
            if (position == null || !this.backend.isActive()) {
                // No position, or processing is off: drop whatever we had for this voice.
                if (channel != null) {
                    // Removed before stop, so forEachDue no longer hands this voice out.
                    this.channels.remove(channelId);
                    channel.voice.stop();
                }
                return;
            }

            // Same source as before: only the position and last-heard time change.
            if (channel != null && channel.voice.sourceId() == sourceId) {
                channel.voice.update(position);
                channel.lastHeard = this.clock.getAsLong();
                return;
            }

            // New, or this channel's source changed. Either way it starts clean.
            var voice = factory.create(sourceId, position);
            voice.start();
            // Replaces any entry with a different source id under the same key.
            var replaced = this.channels.put(channelId, new Channel(voice, this.clock.getAsLong()));
            if (replaced != null) {
                // Taken out of the map above, so forEachDue no longer hands the old voice out.
                replaced.voice.stop();
            }

        } catch (Throwable t) {
            this.errors.error(t, "Unable to apply sound effects to a voice");
        }
    }

    /** A voice's source is going away. */
    public void onChannelClosed(UUID channelId) {
        // Unknown or already forgotten keys return null, and there is nothing to stop.
        var channel = this.channels.remove(channelId);
        if (channel == null) {
            return;
        }

        try {
            channel.voice.stop();
        } catch (Throwable t) {
            this.errors.error(t, "Unable to take sound effects off a voice");
        }
    }

    @Override
    public void forEachDue(Consumer<Callable<?>> action) {
        if (this.channels.isEmpty()) {
            return;
        }

        // Forget voices that have not been heard from for a while.
        var now = this.clock.getAsLong();
        // At 5 s, a voice last heard at t=1 s is dropped by the first check after t=6 s.
        this.channels.values().removeIf(channel -> now - channel.lastHeard > FORGET_AFTER_NANOS);

        for (var channel : this.channels.values()) {
            // Only voices reporting due work are handed to the queue, which runs them through
            // call.
            if (channel.voice.shouldExecute()) {
                action.accept(channel.voice);
            }
        }
    }

    /** What makes the voices, and whether processing is active. */
    interface Backend {
        /**
         * Builds what applies effects to voices on {@code device}, or nothing, if there
         * is no way to.
         */
        @Nullable
        VoiceFactory open(long device);

        /** Whether processing is active. */
        boolean isActive();
    }

    /** What applies effects to voices on the context that made it. */
    interface VoiceFactory {
        Voice create(int sourceId, Vec3 position);

        int sends();

        void close();
    }

    /**
     * One voice.
     */
    interface Voice extends Callable<Void> {
        int sourceId();

        void start();

        void update(Vec3 position);

        void stop();

        boolean shouldExecute();
    }

    /**
     * lastHeard is volatile because onSound writes it while forEachDue reads it on another thread.
     */
    private static final class Channel {
        final Voice voice;

        /** When this voice was last heard from. */
        volatile long lastHeard;

        Channel(Voice voice, long now) {
            this.voice = voice;
            this.lastHeard = now;
        }
    }
}
