// Stand-in for the game's TextureManager: the textures by id, each the size of its image in the packs, or of the
// 16x16 missing texture when no pack has it; the particle atlas by its location.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private static final int MISSING = 16;

    private final ResourceManager resources;
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager(final ResourceManager resources, final TextureAtlas particles) {
        this.resources = resources;
        this.textures.put(TextureAtlas.LOCATION_PARTICLES, particles);
    }

    public AbstractTexture getTexture(final Identifier id) {
        return this.textures.computeIfAbsent(id, this::load);
    }

    private AbstractTexture load(final Identifier id) {
        int width = MISSING;
        int height = MISSING;
        final var file = this.resources.getResource(id);
        if (file.isPresent())
            try (var stream = file.get().open(); var image = NativeImage.read(stream)) {
                width = image.getWidth();
                height = image.getHeight();
            } catch (final IOException ignored) {
                // Drawn as the missing texture
            }
        return new AbstractTexture(id.toString(), width, height);
    }
}
