// Stand-in for Plasmo Voice's client API: its configuration, its activations and its sources.
package su.plo.voice.api.client;

import java.util.Collection;

import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.source.LoopbackSource;

public interface PlasmoVoiceClient {

    Config getConfig();

    ActivationManager getActivationManager();

    SourceManager getSourceManager();

    interface Config {
        VoiceConfig getVoice();
    }

    interface VoiceConfig {
        SoundOcclusion getSoundOcclusion();
    }

    /// Plasmo Voice's own muffling of voices behind blocks.
    interface SoundOcclusion {
        void setDisabled(boolean disabled);
    }

    interface ActivationManager {
        Collection<ClientActivation> getActivations();
    }

    interface SourceManager {
        LoopbackSource createLoopbackSource(boolean relative);
    }
}
