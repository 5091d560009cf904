package org.belnedex.dsurround.runtime.audio.voicechat;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.EXTEfx;
import org.lwjgl.openal.SOFTHRTF;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.function.SingletonSupplier;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.runtime.audio.AudioUtilities;
import org.belnedex.dsurround.runtime.audio.EnhancedSoundProcessor;
import org.belnedex.dsurround.runtime.audio.SourceContext;
import org.belnedex.dsurround.runtime.audio.effects.Efx;

/**
 * Backend that applies the mod's sound effects to voice chat sources through OpenAL, using an Efx
 * built for each device.
 */
final class OpenALBackend implements VoiceSounds.Backend {

    private static final SingletonSupplier<Configuration.EnhancedSounds> CONFIG = SingletonSupplier.from(() -> ContainerManager.resolve(Configuration.EnhancedSounds.class));

    /**
     * How long to wait for any in-flight effect update to finish before the OpenAL
     * device is torn down, at most. Bounded so we can never hang the client.
     */
    private static final long MAX_MUTE_WAIT_MILLIS = 100;

    private final IModLog logger;

    OpenALBackend(IModLog logger) {
        this.logger = logger;
    }

    @Override
    @Nullable
    public VoiceSounds.VoiceFactory open(long device) {
        // With enhanced sounds off there is no factory, so voices play without processing.
        if (!AudioUtilities.doEnhancedSounds()) {
            return null;
        }

        try {
            // Sends are settled before the Efx is built, so it is sized to what the device
            // actually grants.
            final var sends = requestSends(device);
            final var efx = Efx.create(sends);
            this.logger.info("Enhanced sound processing for voice chat ready (aux sends: %d)", sends);

            return new VoiceSounds.VoiceFactory() {
                @Override
                public VoiceSounds.Voice create(int sourceId, Vec3 position) {
                    return new ContextVoice(sourceId, efx, position);
                }

                @Override
                public int sends() {
                    return efx.sends();
                }

                @Override
                public void close() {
                    // Only an effect that is still current is muted and waited on; otherwise close
                    // returns at once.
                    if (!efx.isCurrent()) {
                        return;
                    }

                    // No new frames from now on, then outlast any that are already running.
                    efx.mute();

                    try {
                        // Waits two update periods, capped at 100 ms: an update period of 20 ms
                        // waits 40 ms, and one of 80 ms waits 100 ms.
                        Thread.sleep(Math.min(2L * efx.updateMillis(), MAX_MUTE_WAIT_MILLIS));
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so callers further up still see the
                        // interrupt.
                        Thread.currentThread().interrupt();
                    }
                }
            };

        } catch (Throwable t) {
            // Any failure, errors included, ends in no factory rather than breaking the device
            // open.
            this.logger.error(t, "Unable to set up enhanced sound processing for voice chat; voices will play without it");
            return null;
        }
    }

    @Override
    public boolean isActive() {
        // Checked on every call, so toggling the setting takes effect without reopening the
        // device.
        return CONFIG.get().enableVoiceChatProcessing && EnhancedSoundProcessor.isAvailable();
    }

    /**
     * Requests at least four auxiliary sends on the device. A device that cannot be
     * reset keeps the sends it already has.
     */
    private int requestSends(long device) {
        // Reads what the device currently offers, before any reset.
        var sends = ALC10.alcGetInteger(device, EXTEfx.ALC_MAX_AUXILIARY_SENDS);

        // Fewer than four sends: try to reset the device with more, if the extension allows it.
        if (sends < 4 && ALC10.alcIsExtensionPresent(device, "ALC_SOFT_HRTF")) {
            // The attribute list is key, value pairs ended by 0, asking for 4 sends.
            if (SOFTHRTF.alcResetDeviceSOFT(device, new int[] { EXTEfx.ALC_MAX_AUXILIARY_SENDS, 4, 0 })) {
                // Read again, because the reset may still grant fewer than were asked for.
                sends = ALC10.alcGetInteger(device, EXTEfx.ALC_MAX_AUXILIARY_SENDS);
            } else {
                // The device still works with the sends it has.
                var error = ALC10.alcGetError(device);
                this.logger.warn("Unable to raise voice chat's auxiliary sends (error %d); using %d", error, sends);
            }
        }

        return sends;
    }

    /**
     * A voice, as a {@link SourceContext}. Positions come from the voice chat mod's
     * events rather than from the world, so the emitter is fed directly.
     */
    private static final class ContextVoice implements VoiceSounds.Voice {
        private final VoiceEmitter emitter;
        private final SourceContext context;

        ContextVoice(int sourceId, Efx efx, Vec3 position) {
            this.emitter = new VoiceEmitter(position);
            // The emitter is shared with the context, so a later moveTo is seen by the next tick.
            this.context = new SourceContext(sourceId, efx, this.emitter);
        }

        @Override
        public int sourceId() {
            return this.context.getId();
        }

        @Override
        public void start() {
            this.context.exec();
        }

        @Override
        public void update(Vec3 position) {
            this.emitter.moveTo(position);
            this.context.tick();
        }

        @Override
        public void stop() {
            this.context.disable();
        }

        @Override
        public boolean shouldExecute() {
            return this.context.shouldExecute();
        }

        @Override
        public Void call() {
            return this.context.call();
        }
    }
}
