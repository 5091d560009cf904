package org.belnedex.dsurround.runtime.audio;

import org.belnedex.dsurround.lib.platform.FeatureConflict;

/// What the mod's sound processing goes by.
public final class AudioUtilities {

    private AudioUtilities() {
    }

    /// Whether sounds go through the mod's OpenAL effects: not while a mod that does the same is installed.
    public static boolean doEnhancedSounds() {
        return !FeatureConflict.ENHANCED_SOUNDS.isBlocked();
    }
}
