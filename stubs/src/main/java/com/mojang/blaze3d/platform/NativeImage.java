// Stand-in for the game's NativeImage: an image of packed ABGR pixels held in memory.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * The zero flag is ignored here: the array always starts all zero. The game's NativeImage
     * leaves its memory uninitialised when the flag is false.
     */
    public NativeImage(final int width, final int height, final boolean zero) {
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("Image size out of range: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /// Decodes a PNG into an image.
    public static NativeImage read(final InputStream stream) throws IOException {
        final var decoded = ImageIO.read(stream);
        if (decoded == null)
            throw new IOException("Not an image");
        final NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < decoded.getHeight(); y++)
            for (int x = 0; x < decoded.getWidth(); x++) {
                final int argb = decoded.getRGB(x, y);
                image.setPixelABGR(x, y, argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16);
            }
        return image;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    private int index(final int x, final int y) {
        if (this.pixels == null)
            throw new IllegalStateException("Image is closed");
        if (x < 0 || y < 0 || x >= this.width || y >= this.height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside a " + this.width + "x" + this.height + " image");
        return y * this.width + x;
    }

    public int getPixel(final int x, final int y) {
        return this.pixels[index(x, y)];
    }

    /// Sets a pixel given as ARGB, kept as ABGR.
    public void setPixel(final int x, final int y, final int argb) {
        setPixelABGR(x, y, argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16);
    }

    public void setPixelABGR(final int x, final int y, final int abgr) {
        this.pixels[index(x, y)] = abgr;
    }

    @Override
    public void close() {
        this.pixels = null;
    }
}
