// Stand-in for the game's Font: text widths from a fixed advance of 6 GUI pixels a character, lines 9 pixels high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(final String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(final Component text) {
        return width(text.getString());
    }
}
