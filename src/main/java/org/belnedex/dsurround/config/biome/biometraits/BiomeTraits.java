/*
 * Holds a biome's set of traits and answers whether it has a given one.
 */
package org.belnedex.dsurround.config.biome.biometraits;

import java.util.Set;

import org.belnedex.dsurround.config.BiomeTrait;

/// The traits of one biome.
public final class BiomeTraits {

    private final Set<BiomeTrait> traits;

    public BiomeTraits(final Set<BiomeTrait> traits) {
        // Set.copyOf makes an unmodifiable copy, so later changes to the caller's set never show
        // here, and it throws on null elements.
        this.traits = Set.copyOf(traits);
    }

    public boolean contains(final BiomeTrait trait) {
        return this.traits.contains(trait);
    }

    @Override
    public String toString() {
        return this.traits.toString();
    }
}
