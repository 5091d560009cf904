// Stand-in for the game's TextureAtlas: sprites placed side by side in one texture, each given the next free cell of
// a 32 by 32 grid the first time it is asked for.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");

    private static final int CELLS = 32;
    private static final int CELL_SIZE = 16;

    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(final Identifier location) {
        super(location.toString(), CELLS * CELL_SIZE, CELLS * CELL_SIZE);
    }

    public TextureAtlasSprite getSprite(final Identifier id) {
        return this.sprites.computeIfAbsent(id, key -> {
            final int cell = this.sprites.size() % (CELLS * CELLS);
            final float u = (float) (cell % CELLS) / CELLS;
            final float v = (float) (cell / CELLS) / CELLS;
            return new TextureAtlasSprite(u, v, u + 1.0F / CELLS, v + 1.0F / CELLS);
        });
    }
}
