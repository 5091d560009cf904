package org.belnedex.dsurround.effects.particles;

/**
 * The sprite sets of the mod's particles, each looked up in the particle atlas.
 */
public final class DSurroundParticleSprites {

    public static final AtlasSpriteSet DUST = AtlasSpriteSet.of("dust");
    public static final AtlasSpriteSet WATERFALL_MIST = AtlasSpriteSet.of("waterfall_mist");
    public static final AtlasSpriteSet FIREFLY_GLOW = AtlasSpriteSet.of("firefly_glow");

    private DSurroundParticleSprites() {
    }
}
