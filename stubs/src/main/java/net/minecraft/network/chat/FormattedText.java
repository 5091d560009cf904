// Stand-in for the game's FormattedText: text made of pieces, each with its style.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {

    /// Hands each piece with its style over `base` to the consumer, until it returns a result.
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style base);

    default String getString() {
        final var out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    static FormattedText of(final String text, final Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(final StyledContentConsumer<T> consumer, final Style base) {
                return consumer.accept(style.applyTo(base), text);
            }
        };
    }

    static FormattedText composite(final FormattedText... parts) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(final StyledContentConsumer<T> consumer, final Style base) {
                for (final var part : List.of(parts)) {
                    final var result = part.visit(consumer, base);
                    if (result.isPresent())
                        return result;
                }
                return Optional.empty();
            }
        };
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
