// Stand-in for the game's AtlasIds: the ids of the atlases the atlas manager holds.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");
    public static final Identifier PARTICLES = Identifier.withDefaultNamespace("particles");

    private AtlasIds() {
    }
}
