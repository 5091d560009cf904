// Stand-in for the game's atlas manager: the atlases by id, here the particle atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final TextureAtlas particles;

    public AtlasManager(final TextureAtlas particles) {
        this.particles = particles;
    }

    public TextureAtlas getAtlasOrThrow(final Identifier id) {
        if (!id.equals(AtlasIds.PARTICLES))
            throw new IllegalArgumentException("No atlas " + id);
        return this.particles;
    }
}
