package org.belnedex.dsurround.lib.gui;

import net.minecraft.network.chat.TextColor;

/// Colours the mod's screens use.
public final class ColorPalette {

    public static final TextColor GOLD = TextColor.fromRgb(0xFFAA00);

    private ColorPalette() {
    }
}
