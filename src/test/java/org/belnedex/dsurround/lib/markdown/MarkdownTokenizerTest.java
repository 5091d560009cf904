/*
 * Tokenizes Markdown strings and compares the token lists it gets back. It then parses a link into
 * a chat component and walks its styled pieces to check where the click event lands.
 */
package org.belnedex.dsurround.lib.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.ClickEvent;

import org.junit.jupiter.api.Test;

/// Which marks of Markdown are markers and which are text, and how lines end.
class MarkdownTokenizerTest {

    private static Token token(final TokenType type, final String text) {
        return new Token(type, text);
    }

    @Test
    void emphasisEscapesAndWordUnderscores() {
        // Asterisks around a word become bold markers. Underscores inside words, as in snake_case
        // and case__x, stay text. The Java literal holds a backslash and a star, which yields an
        // ESCAPED token holding only the star, and __u__ between spaces becomes underline markers.
        assertEquals(List.of(token(TokenType.BOLD_MARKER, "**"), token(TokenType.TEXT, "a"), token(TokenType.BOLD_MARKER, "**"),
                token(TokenType.TEXT, " snake_case__x "), token(TokenType.ESCAPED, "*"), token(TokenType.TEXT, " "),
                token(TokenType.UNDERLINE_MARKER, "__"), token(TokenType.TEXT, "u"), token(TokenType.UNDERLINE_MARKER, "__")),
                MarkdownTokenizer.tokenize("**a** snake_case__x \\* __u__"));
    }

    @Test
    void lineEnds() {
        // A soft break inside a paragraph, a hard break after two spaces, a newline where a block ends.
        assertEquals(List.of(TokenType.TEXT, TokenType.SOFT_BREAK, TokenType.TEXT, TokenType.HARD_BREAK, TokenType.TEXT, TokenType.NEWLINE,
                TokenType.BULLET_MARKER, TokenType.TEXT, TokenType.NEWLINE, TokenType.NEWLINE, TokenType.HEADER_MARKER, TokenType.TEXT),
                MarkdownTokenizer.tokenize("a\nb  \nc\n- d\n\n## e").stream().map(Token::type).toList());
    }

    @Test
    void linkTextGetsItsAddress() {
        // orElseThrow makes the test fail if parsing yields no component.
        final var text = MarkdownParser.markdownToComponent("see [the *page*](https://example.org/x) now", Options.UNIFORM).orElseThrow();

        final var link = new ClickEvent.OpenUrl(URI.create("https://example.org/x"));
        // The emphasis splits the link text into "the " and "page", and both must carry the
        // OpenUrl event, while "see " and " now" carry none.
        text.visit((style, piece) -> {
            if (piece.equals("the ") || piece.equals("page"))
                assertEquals(link, style.getClickEvent(), piece);
            else
                assertEquals(null, style.getClickEvent(), piece);
            // Returning empty tells visit to keep going, so every piece is checked.
            return Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        // The brackets, stars and address are gone from the plain text.
        assertEquals("see the page now", text.getString());
    }
}
