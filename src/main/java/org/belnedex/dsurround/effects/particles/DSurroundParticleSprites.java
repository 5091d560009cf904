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
    /** Foam on the water: shore waves and a boat's wash. */
    public static final AtlasSpriteSet WATER_FOAM = AtlasSpriteSet.of("water_foam");
    /** A ring spreading on still water. */
    public static final AtlasSpriteSet WATER_RIPPLE = AtlasSpriteSet.of("water_ripple");
    /** The game's firefly. */
    public static final AtlasSpriteSet FIREFLY = AtlasSpriteSet.ofVanilla("firefly");

    private DSurroundParticleSprites() {
    }
}
