// Stand-in for the game's atlas manager: the block and particle atlases by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;

import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases;

    public AtlasManager(final TextureManager textures) {
        // Only the block and particle atlases are held here, unlike the game, whose manager holds
        // further atlases.
        this.atlases = Map.of(AtlasIds.BLOCKS, textures.atlas(TextureAtlas.LOCATION_BLOCKS), AtlasIds.PARTICLES,
                textures.atlas(TextureAtlas.LOCATION_PARTICLES));
    }

    public TextureAtlas getAtlasOrThrow(final Identifier id) {
        final var atlas = this.atlases.get(id);
        if (atlas == null)
            throw new IllegalArgumentException("No atlas " + id);
        return atlas;
    }
}
