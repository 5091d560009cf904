package org.belnedex.dsurround.runtime.audio;

/// The processing of sounds through OpenAL effects.
public final class EnhancedSoundProcessor {

    private EnhancedSoundProcessor() {
    }

    /// Whether sounds go through the OpenAL effects. The processor is not part of the mod's build yet, so none do.
    public static boolean isAvailable() {
        return false;
    }
}
