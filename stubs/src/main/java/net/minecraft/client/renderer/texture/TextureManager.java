// Stand-in for the game's TextureManager: the textures by location, each loaded on first use at the size its PNG
// header gives (16 by 16 when the resource is missing), and the atlases.
package net.minecraft.client.renderer.texture;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private static final int MISSING_SIZE = 16;

    private final ResourceManager resources;
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager(final ResourceManager resources) {
        this.resources = resources;
    }

    public AbstractTexture getTexture(final Identifier location) {
        return this.textures.computeIfAbsent(location, this::load);
    }

    TextureAtlas atlas(final Identifier location) {
        return (TextureAtlas) this.textures.computeIfAbsent(location, TextureAtlas::new);
    }

    private AbstractTexture load(final Identifier location) {
        final var resource = this.resources.getResource(location);
        if (resource.isPresent())
            try (final var in = new DataInputStream(resource.get().open())) {
                // The 8-byte signature, the IHDR chunk's length and type, then width and height.
                in.skipNBytes(16);
                return new AbstractTexture(location.toString(), in.readInt(), in.readInt());
            } catch (final IOException e) {
                // Unreadable: the missing texture's size.
            }
        return new AbstractTexture(location.toString(), MISSING_SIZE, MISSING_SIZE);
    }
}
