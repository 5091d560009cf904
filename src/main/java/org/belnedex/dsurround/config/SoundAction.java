package org.belnedex.dsurround.config;

/// What is done with a sound as it plays.
public enum SoundAction {
    /// Played as it comes.
    DEFAULT,
    /// Played, but repeats close together are culled.
    CULL,
    /// Never played.
    BLOCK
}
