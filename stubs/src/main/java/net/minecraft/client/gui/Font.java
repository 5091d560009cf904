// Stand-in for the game's Font: every glyph is 6 GUI pixels wide and a line 9 pixels high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {

    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(StringSplitter.GLYPH_WIDTH);

    public int width(final String text) {
        return text.codePointCount(0, text.length()) * StringSplitter.GLYPH_WIDTH;
    }

    public int width(final FormattedText text) {
        return this.splitter.stringWidth(text);
    }

    public int width(final FormattedCharSequence text) {
        return width(text.text());
    }

    /// The start of the text that fits in the width.
    public FormattedText substrByWidth(final FormattedText text, final int width) {
        return this.splitter.headByWidth(text, width, Style.EMPTY);
    }

    public StringSplitter getSplitter() {
        return this.splitter;
    }

    /// How text drawn in the level shows through what is in front of it; NORMAL is hidden behind it.
    public enum DisplayMode {
        NORMAL
    }
}
