package org.belnedex.dsurround.effects.precipitation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.lib.logging.IModLog;

/**
 * The snowflake shapes of the snow texture. The texture is a row of square cells as tall as the texture, a flake in
 * each; a flake's size is the larger side of the visible texels in its cell, and empty cells hold no flake.
 */
public final class Snowflakes {

    /** The snow texture. */
    public static final Identifier TEXTURE = Constants.asId("textures/environment/snowflakes.png");

    private final IModLog logger;
    /** The flakes as last read; null until they are asked for after a reload. */
    @Nullable
    private volatile List<Flake> flakes;
    private volatile int largest = 1;

    public Snowflakes(final IModLog logger) {
        this.logger = logger;
    }

    /** Forgets the flakes, so the next request reads the texture again. */
    public void reload() {
        this.flakes = null;
    }

    /** The flakes of the snow texture; the same list until the next {@link #reload()}. */
    public List<Flake> flakes(final ResourceManager resources) {
        List<Flake> found = this.flakes;
        if (found == null) {
            found = read(resources);
            this.flakes = found;
        }
        return found;
    }

    /** The size of the largest flake, at least 1. */
    public int largest() {
        return this.largest;
    }

    private List<Flake> read(final ResourceManager resources) {
        final var file = resources.getResource(TEXTURE);
        if (file.isEmpty()) {
            this.logger.warn("The snow texture %s is missing; snow will be drawn as plain squares", TEXTURE);
            return List.of();
        }
        try (var stream = file.get().open(); var image = NativeImage.read(stream)) {
            final List<Flake> found = of(image);
            this.largest = Math.max(1, found.stream().mapToInt(Flake::size).max().orElse(1));
            return found;
        } catch (final IOException e) {
            this.logger.error(e, "The snow texture %s couldn't be read", TEXTURE);
            return List.of();
        }
    }

    /** The flakes of the cells of an image. */
    static List<Flake> of(final NativeImage image) {
        final int cell = image.getHeight();
        final List<Flake> found = new ArrayList<>();
        for (int left = 0; left + cell <= image.getWidth(); left += cell) {
            int minX = cell;
            int minY = cell;
            int maxX = -1;
            int maxY = -1;
            for (int y = 0; y < cell; y++)
                for (int x = 0; x < cell; x++)
                    if ((image.getPixel(left + x, y) >>> 24) != 0) {
                        minX = Math.min(minX, x);
                        minY = Math.min(minY, y);
                        maxX = Math.max(maxX, x);
                        maxY = Math.max(maxY, y);
                    }
            if (maxX < 0)
                continue;
            found.add(new Flake((float) left / image.getWidth(), 0F, (float) (left + cell) / image.getWidth(), 1F,
                    Math.max(maxX - minX, maxY - minY) + 1));
        }
        return found;
    }

    /**
     * One flake shape: the square of the texture it covers and its size.
     *
     * @param u0   the left texture coordinate.
     * @param v0   the top texture coordinate.
     * @param u1   the right texture coordinate.
     * @param v1   the bottom texture coordinate.
     * @param size the flake's size in texels; the largest flake draws at full size, smaller ones in proportion.
     */
    public record Flake(float u0, float v0, float u1, float v1, int size) {
    }
}
