package org.belnedex.dsurround.config.biome;

import org.belnedex.dsurround.config.biome.biometraits.BiomeTraits;

/// What the mod knows of a biome: its traits, its downfall and its ground fog.
public final class BiomeInfo {

    private final BiomeTraits traits;
    private final float downfall;
    private final GroundFog groundFog;

    public BiomeInfo(final BiomeTraits traits, final float downfall, final GroundFog groundFog) {
        this.traits = traits;
        this.downfall = downfall;
        this.groundFog = groundFog;
    }

    public BiomeTraits getTraits() {
        return this.traits;
    }

    /// How wet the biome is, 0 for none, from the biome itself.
    public float getDownfall() {
        return this.downfall;
    }

    public GroundFog getGroundFog() {
        return this.groundFog;
    }

    /// The ground fog of a biome.
    public static final class GroundFog {

        private final float intensity;

        public GroundFog(final float intensity) {
            this.intensity = intensity;
        }

        /// How dense the fog lies, 0 for none.
        public float getIntensity() {
            return this.intensity;
        }
    }
}
