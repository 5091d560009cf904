// Stand-in for the game's TextureAtlas: sprites stitched into one texture. A sprite is the image
// textures/<kind>/<path>.png of its namespace, placed row by row as it is first asked for; one that no pack has is
// the missing sprite in the corner.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");

    private static final int SIZE = 256;
    private static final int MISSING = 16;

    private final ResourceManager resources;
    private final String kind;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missing = new TextureAtlasSprite(0, 0, (float) MISSING / SIZE, (float) MISSING / SIZE);
    private int rowX = MISSING;
    private int rowY;
    private int rowHeight = MISSING;

    public TextureAtlas(final Identifier location, final String kind, final ResourceManager resources) {
        super(location.toString(), SIZE, SIZE);
        this.kind = kind;
        this.resources = resources;
    }

    public synchronized TextureAtlasSprite getSprite(final Identifier id) {
        return this.sprites.computeIfAbsent(id, this::stitch);
    }

    private TextureAtlasSprite stitch(final Identifier id) {
        final var file = this.resources.getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + this.kind + "/" + id.getPath() + ".png"));
        if (file.isEmpty())
            return this.missing;
        final int width;
        final int height;
        try (var stream = file.get().open(); var image = NativeImage.read(stream)) {
            width = image.getWidth();
            height = image.getHeight();
        } catch (final IOException e) {
            return this.missing;
        }
        if (this.rowX + width > SIZE) {
            this.rowX = 0;
            this.rowY += this.rowHeight;
            this.rowHeight = 0;
        }
        if (this.rowY + height > SIZE)
            return this.missing;
        final var sprite = new TextureAtlasSprite((float) this.rowX / SIZE, (float) this.rowY / SIZE, (float) (this.rowX + width) / SIZE,
                (float) (this.rowY + height) / SIZE);
        this.rowX += width;
        this.rowHeight = Math.max(this.rowHeight, height);
        return sprite;
    }
}
