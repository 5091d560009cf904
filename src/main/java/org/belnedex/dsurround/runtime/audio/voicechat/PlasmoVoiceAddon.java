package org.belnedex.dsurround.runtime.audio.voicechat;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.EXTThreadLocalContext;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.function.SingletonSupplier;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.runtime.audio.AudioUtilities;

import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.ClientAddonsLoader;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.device.AlContextOutputDevice;
import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.audio.source.LoopbackSource;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;
import su.plo.voice.api.client.event.audio.device.DeviceClosedEvent;
import su.plo.voice.api.client.event.audio.device.DeviceOpenEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceClosedEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceWriteEvent;
import su.plo.voice.api.event.EventSubscribe;
import su.plo.voice.proto.data.audio.capture.Activation;

/** Plasmo Voice addon that hands its voice sources to {@link VoiceSounds}. */
@Addon(id = "dsurround-voice", name = "Dynamic Surroundings", scope = AddonLoaderScope.CLIENT, version = "1", authors = "Example Author")
public final class PlasmoVoiceAddon {
    private static final IModLog LOGGER = ContainerManager.memoize(IModLog.class);
    private static final SingletonSupplier<Configuration.Diagnostics> CONFIG = SingletonSupplier.from(() -> ContainerManager.resolve(Configuration.Diagnostics.class));

    /**
     * The label identifies this addon's line in diagnostics.
     */
    private final VoiceSounds voices = VoiceSounds.create(LOGGER, "Plasmo Voice");

    /** Injected by Plasmo Voice. */
    @InjectPlasmoVoice
    private PlasmoVoiceClient voiceClient;

    /** Our own voice, played back through Plasmo Voice. */
    private volatile LoopbackSource ownVoice;

    /**
     * Only load creates an instance, and hands it to Plasmo Voice.
     */
    private PlasmoVoiceAddon() {
        // Only ever registered as an instance.
    }

    public static void load() {
        ClientAddonsLoader.INSTANCE.load(new PlasmoVoiceAddon());
        LOGGER.info("Plasmo Voice addon handed over");
    }

    /**
     * High bits are fixed, and low bits are the source pointer. A pointer reused by a later source
     * maps to the same key, so VoiceSounds also compares source ids.
     */
    private static UUID keyOf(AlSource source) {
        // The source pointer is only unique for the lifetime of the source.
        return new UUID("dsurround".hashCode(), source.getPointer());
    }

    @EventSubscribe
    public void onDeviceOpen(DeviceOpenEvent event) {
        // Only devices with their own context are handled; others are ignored.
        if (event.getDevice() instanceof AlContextOutputDevice acod) {
            // Make the device's context current on this thread, and restore whatever
            // context was current before.
            var previous = EXTThreadLocalContext.alcGetThreadContext();
            // Building the factory queries and creates OpenAL objects, which need this device's
            // context to be current.
            EXTThreadLocalContext.alcSetThreadContext(acod.getContextPointer());
            try {
                this.voices.onContextCreated(acod.getDevicePointer());
            } finally {
                // Restored in finally, so a failure while building the factory cannot leave the
                // wrong context current on this thread.
                EXTThreadLocalContext.alcSetThreadContext(previous);
            }
        }
    }

    @EventSubscribe
    public void onDeviceClosed(DeviceClosedEvent event) {
        if (event.getDevice() instanceof AlContextOutputDevice) {
            this.voices.onContextDestroyed();
        }
    }

    @EventSubscribe
    public void onSourceWrite(AlSourceWriteEvent event) {
        var source = event.getSource();

        // Plasmo Voice's own sound occlusion is turned off while we process voices.
        var voiceChat = this.voiceClient;
        // The client is injected by Plasmo Voice and may still be null.
        if (voiceChat != null) {
            var processed = this.voices.isProcessing();
            // Set on every write, so a change in processing is followed by the next sound.
            voiceChat.getConfig().getVoice().getSoundOcclusion().setDisabled(processed);
        }

        // The source's state is read on the device's context.
        source.getDevice().runInContextAsync(() -> {
            // The source may have been torn down in the meantime.
            var sourceId = (int) source.getPointer();
            if (sourceId == 0) {
                return;
            }

            // A source relative to the listener has no world position to process.
            Vec3 position = null;
            // A null position makes VoiceSounds drop any channel it had for this source.
            if (source.getInt(AL10.AL_SOURCE_RELATIVE) != AL10.AL_TRUE) {
                var xyz = new float[3];
                source.getFloatArray(AL10.AL_POSITION, xyz);
                position = new Vec3(xyz[0], xyz[1], xyz[2]);
            }

            // This runs later on the device's context, not on the thread that raised the event.
            this.voices.onSound(keyOf(source), sourceId, position);
        });
    }

    @EventSubscribe
    public void onSourceClosed(AlSourceClosedEvent event) {
        this.voices.onChannelClosed(keyOf(event.getSource()));
    }

    @EventSubscribe
    public void onCaptureProcessed(AudioCaptureProcessedEvent event) {
        var voiceChat = this.voiceClient;
        // Own-voice playback is a diagnostics setting, and is off unless it is enabled.
        if (voiceChat == null || !CONFIG.get().voiceChatHearSelf) {
            return;
        }

        if (AudioUtilities.doEnhancedSounds()) {
            // Only play back while a proximity activation is active.
            var talking = voiceChat.getActivationManager().getActivations().stream()
                    .filter(Activation::isProximity)
                    .anyMatch(ClientActivation::isActive);
            if (!talking) {
                return;
            }

            // Create the loopback source when there is none yet or the old one was closed.
            var loopback = this.ownVoice;
            // A closed loopback cannot be written to, so a new one replaces it.
            if (loopback == null || loopback.isClosed()) {
                try {
                    loopback = voiceChat.getSourceManager().createLoopbackSource(false);
                    loopback.initialize(false);
                    this.ownVoice = loopback;
                } catch (Throwable t) {
                    LOGGER.error(t, "Unable to play own voice back through Plasmo Voice");
                    // A failure leaves ownVoice as it was, so creation is tried again on the next
                    // captured frame.
                    return;
                }
            }

            loopback.write(event.getProcessed().getSamples(false));
        }
    }
}
