// Stand-in for the game's atlas ids: the particle atlas.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    public static final Identifier PARTICLES = Identifier.withDefaultNamespace("particles");

    private AtlasIds() {
    }
}
