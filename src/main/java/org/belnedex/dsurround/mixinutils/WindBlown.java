package org.belnedex.dsurround.mixinutils;

/// A particle the wind may carry: the particle engine marks the game's particles as it makes them
/// (`core.MixinParticleEngine`), and a marked particle drifts with the wind (`core.MixinParticle`).
public interface WindBlown {

    boolean dsurround$isWindBlown();

    void dsurround$setWindBlown(boolean windBlown);
}
