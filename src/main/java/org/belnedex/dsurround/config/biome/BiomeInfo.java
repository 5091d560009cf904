package org.belnedex.dsurround.config.biome;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import org.belnedex.dsurround.config.ActorEntry;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.config.biome.biometraits.BiomeTraits;

/// What the mod knows of a biome: its traits, its downfall, its ground fog and the actors that may show in it.
public final class BiomeInfo {

    private final BiomeTraits traits;
    private final float downfall;
    private final GroundFog groundFog;
    private final Map<ActorKind, ActorEntry> actors;

    public BiomeInfo(final BiomeTraits traits, final float downfall, final GroundFog groundFog, final Map<ActorKind, ActorEntry> actors) {
        this.traits = traits;
        this.downfall = downfall;
        this.groundFog = groundFog;
        this.actors = actors;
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

    /// The biome's entry for an actor, or null when the actor doesn't show in it.
    public @Nullable ActorEntry getActor(final ActorKind kind) {
        return this.actors.get(kind);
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
