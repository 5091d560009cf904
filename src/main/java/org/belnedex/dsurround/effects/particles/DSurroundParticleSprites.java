package org.belnedex.dsurround.effects.particles;

/**
 * The mod's particle looks in the particle atlas.
 */
public final class DSurroundParticleSprites {

    /** The grains of a dust storm. */
    public static final AtlasSpriteSet DUST = AtlasSpriteSet.of("dust");
    /** The damp mark rain leaves where it lands. */
    public static final AtlasSpriteSet DAMP_SPOT = AtlasSpriteSet.of("damp_spot");

    private DSurroundParticleSprites() {
    }
}
