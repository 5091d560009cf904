package org.belnedex.dsurround.effects.particles;

/**
 * The sprite sets of the mod's particles, each looked up in the particle atlas.
 */
public final class DSurroundParticleSprites {

    /** The grains of a dust storm. */
    public static final AtlasSpriteSet DUST = AtlasSpriteSet.of("dust");
    /** The damp mark rain leaves where it lands. */
    public static final AtlasSpriteSet DAMP_SPOT = AtlasSpriteSet.of("damp_spot");
    public static final AtlasSpriteSet WATERFALL_MIST = AtlasSpriteSet.of("waterfall_mist");
    public static final AtlasSpriteSet FIREFLY_GLOW = AtlasSpriteSet.of("firefly_glow");

    private DSurroundParticleSprites() {
    }
}
