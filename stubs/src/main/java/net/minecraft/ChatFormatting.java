// Stand-in for the game's ChatFormatting: the formatting codes of chat text, the colours the mod uses with their RGB,
// and the codes' removal.
package net.minecraft;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    AQUA(0x55FFFF),
    GREEN(0x55FF55);

    private final int color;

    ChatFormatting(final int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }

    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    /// The text without its formatting codes; null stays null.
    public static @Nullable String stripFormatting(@Nullable final String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
