// Stand-in for the game's Component: chat text, literal or translated, styled, with appended parts.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {

    static MutableComponent literal(final String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(final String key, final Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /// The text as a literal, empty for null.
    static Component nullToEmpty(final String text) {
        return text == null ? empty() : literal(text);
    }

    /// The text as shown, translations filled in.
    @Override
    String getString();

    Style getStyle();

    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }
}
