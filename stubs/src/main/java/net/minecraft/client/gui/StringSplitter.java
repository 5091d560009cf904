// Stand-in for the game's StringSplitter: measures styled text and splits it into lines, each glyph the same width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

public final class StringSplitter {

    static final int GLYPH_WIDTH = 6;

    private final int glyphWidth;

    StringSplitter(final int glyphWidth) {
        this.glyphWidth = glyphWidth;
    }

    public int stringWidth(final FormattedText text) {
        return text.getString().length() * this.glyphWidth;
    }

    /// The style of the glyph at `x` pixels from the start, or null past either end.
    public @Nullable Style componentStyleAtWidth(final FormattedText text, final int x) {
        if (x < 0)
            return null;
        final int[] left = {x};
        return text.<Style>visit((style, piece) -> {
            final int width = piece.length() * this.glyphWidth;
            if (left[0] < width)
                return Optional.of(style);
            left[0] -= width;
            return Optional.empty();
        }, Style.EMPTY).orElse(null);
    }

    /// The start of the text that fits in the width, styles kept.
    public FormattedText headByWidth(final FormattedText text, final int width, final Style base) {
        final var glyphs = Glyphs.of(text, base);
        return glyphs.range(0, Math.min(glyphs.text.length(), Math.max(0, width / this.glyphWidth)));
    }

    /// The text in lines no wider than `width`: broken at line feeds, and where a line is too wide, after its
    /// last space that fits (or within a word that has none).
    public List<FormattedText> splitLines(final FormattedText text, final int width, final Style base) {
        final var glyphs = Glyphs.of(text, base);
        final int room = Math.max(1, width / this.glyphWidth);
        final var lines = new ArrayList<FormattedText>();
        int start = 0;
        while (start <= glyphs.text.length()) {
            int end = glyphs.text.indexOf('\n', start);
            if (end < 0)
                end = glyphs.text.length();
            if (end - start > room) {
                final int space = glyphs.text.lastIndexOf(' ', start + room);
                final int cut = space > start ? space : start + room;
                lines.add(glyphs.range(start, cut));
                start = space > start ? cut + 1 : cut;
                continue;
            }
            lines.add(glyphs.range(start, end));
            start = end + 1;
        }
        return lines;
    }

    /// The text's characters, each with its style.
    private record Glyphs(String text, List<Style> styles) {

        static Glyphs of(final FormattedText text, final Style base) {
            final var chars = new StringBuilder();
            final var styles = new ArrayList<Style>();
            text.visit((style, piece) -> {
                chars.append(piece);
                for (int i = 0; i < piece.length(); i++)
                    styles.add(style);
                return Optional.empty();
            }, base);
            return new Glyphs(chars.toString(), styles);
        }

        /// The characters from `start` to `end` as pieces of one style each.
        FormattedText range(final int start, final int end) {
            final var pieces = new ArrayList<FormattedText>();
            int from = start;
            for (int i = start + 1; i <= end; i++)
                if (i == end || !this.styles.get(i).equals(this.styles.get(from))) {
                    pieces.add(FormattedText.of(this.text.substring(from, i), this.styles.get(from)));
                    from = i;
                }
            return FormattedText.composite(pieces.toArray(FormattedText[]::new));
        }
    }
}
