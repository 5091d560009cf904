package org.belnedex.dsurround.lib.gui;

import net.minecraft.network.chat.TextColor;

/// Colours the mod's screens and particles use.
public final class ColorPalette {

    public static final TextColor GOLD = TextColor.fromRgb(0xFFAA00);
    public static final TextColor MC_WHITE = TextColor.fromRgb(0xFFFFFF);

    private ColorPalette() {
    }

    /// The red channel of an RGB colour, 0 to 255.
    public static int getRed(final int color) {
        return color >> 16 & 0xFF;
    }

    /// The green channel of an RGB colour, 0 to 255.
    public static int getGreen(final int color) {
        return color >> 8 & 0xFF;
    }

    /// The blue channel of an RGB colour, 0 to 255.
    public static int getBlue(final int color) {
        return color & 0xFF;
    }
}
