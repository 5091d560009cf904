package org.belnedex.dsurround.effects.particles;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.function.IntBinaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.events.HandlerPriority;

/**
 * The square around the visible part of the firefly texture, in texture coordinates. Measured on
 * first use and again after each resource reload.
 */
final class FireflyDot {
    static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/particle/firefly.png");
    /** Alpha below which a pixel counts as empty. */
    private static final int MIN_ALPHA = 16;

    record Bounds(float u0, float v0, float u1, float v1) {
        static final Bounds WHOLE = new Bounds(0F, 0F, 1F, 1F);

        float size() {
            return this.u1 - this.u0;
        }
    }

    /**
     * The field is volatile so a reset from a reload is seen by the reader. Two threads may both
     * measure, and each gets an equal result.
     */
    private static volatile @Nullable Bounds bounds;

    static {
        // A resource pack may replace the texture, so measure again after a reload.
        IReloadEvent.EVENT.register((resources, scope) -> bounds = null, HandlerPriority.LOW);
    }

    private FireflyDot() {
    }

    static Bounds bounds() {
        var found = bounds;

        // Measuring happens lazily, the first time bounds are needed after startup or a reset.
        if (found == null) bounds = found = read();

        return found;
    }

    private static Bounds read() {
        final var resource = Minecraft.getInstance().getResourceManager().getResource(TEXTURE);

        // A missing texture draws the whole texture.
        if (resource.isEmpty()) return Bounds.WHOLE;

        try (final var in = resource.get().open()) {
            try (final var image = NativeImage.read(in)) {
                // The top byte of each pixel is used as its alpha.
                return find(image.getWidth(), image.getHeight(), (x, y) -> image.getPixel(x, y) >>> 24 & 0xFF);
            }
        } catch (final IOException | RuntimeException e) {
            Library.LOGGER.error(e, "Unable to read %s; fireflies are drawn with all of it", TEXTURE);
            return Bounds.WHOLE;
        }
    }

    /**
     * The smallest square, centred on the pixels with at least {@link #MIN_ALPHA} alpha and kept
     * inside the image; the whole texture when no pixel qualifies.
     */
    static Bounds find(final int width, final int height, final IntBinaryOperator alphaAt) {
        // The inverted starting values mean maxX stays -1 when no pixel passes, which is the check
        // below.
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (alphaAt.applyAsInt(x, y) < MIN_ALPHA) continue;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        if (maxX < 0) return Bounds.WHOLE;

        // The square's side is the larger inclusive extent. Visible pixels at x 5..10 and y 6..9
        // give a side of 6.
        final int side = Math.max(maxX - minX, maxY - minY) + 1;
        // The square is centred on the visible extent, then kept inside the image. In the example,
        // x0 = (5+10+1−6)/2 = 5 and y0 = (6+9+1−6)/2 = 5, so the square covers rows 5..10 around
        // 6..9.
        final int x0 = Math.clamp((minX + maxX + 1 - side) / 2, 0, Math.max(0, width - side));
        final int y0 = Math.clamp((minY + maxY + 1 - side) / 2, 0, Math.max(0, height - side));

        // When the side exceeds a dimension of a non-square image, min caps that edge at 1. The
        // square is then uneven, and size() reports only the u extent.
        return new Bounds(
                (float) x0 / width,
                (float) y0 / height,
                (float) Math.min(width, x0 + side) / width,
                (float) Math.min(height, y0 + side) / height);
    }
}
