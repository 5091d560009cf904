package org.belnedex.dsurround.lib.markdown;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/// Cuts Markdown into tokens, line by line. Block markers count only at the start of a line: `#` to `######`
/// and a space (header), `> ` (quote), `- `, `* ` or `+ ` (bullet). Within a line: `\` escapes the character
/// after it, `**` is bold, `__` underline, `*` or `_` italic, `~~` strikethrough, `{#rrggbb}` … `{/}` a colour,
/// `[text](address)` a link. `_` and `__` between two letters or digits are text, as in `snake_case`.
/// A line ends with a newline when a block ends (blank line next, or the line is a header, quote or bullet, or
/// the next one is), with a hard break when it ends in two spaces, and with a soft break otherwise.
final class MarkdownTokenizer {

    private static final Pattern HEADER = Pattern.compile("^(#{1,6}) +");
    private static final Pattern QUOTE = Pattern.compile("^> ?");
    private static final Pattern BULLET = Pattern.compile("^[-*+] +");
    private static final Pattern COLOR = Pattern.compile("\\{#([0-9a-fA-F]{6})}");
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)]\\(([^)\\s]*)\\)");

    private MarkdownTokenizer() {
    }

    static List<Token> tokenize(final String markdown) {
        final var tokens = new ArrayList<Token>();
        final var lines = markdown.replace("\r\n", "\n").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            final var line = lines[i];
            if (line.isBlank()) {
                tokens.add(new Token(TokenType.NEWLINE, "\n"));
                continue;
            }
            final boolean block = isBlock(line);
            var rest = line;
            final var header = HEADER.matcher(rest);
            final var quote = QUOTE.matcher(rest);
            final var bullet = BULLET.matcher(rest);
            if (header.find()) {
                tokens.add(new Token(TokenType.HEADER_MARKER, header.group(1)));
                rest = rest.substring(header.end());
            } else if (quote.find()) {
                tokens.add(new Token(TokenType.BLOCKQUOTE_MARKER, ">"));
                rest = rest.substring(quote.end());
            } else if (bullet.find()) {
                tokens.add(new Token(TokenType.BULLET_MARKER, bullet.group().strip()));
                rest = rest.substring(bullet.end());
            }
            final boolean hard = rest.endsWith("  ");
            inline(rest.strip(), tokens);
            // The last line ends without a break.
            if (i == lines.length - 1)
                break;
            final var next = lines[i + 1];
            if (block || next.isBlank() || isBlock(next))
                tokens.add(new Token(TokenType.NEWLINE, "\n"));
            else
                tokens.add(new Token(hard ? TokenType.HARD_BREAK : TokenType.SOFT_BREAK, hard ? "\n" : " "));
        }
        return tokens;
    }

    private static boolean isBlock(final String line) {
        return HEADER.matcher(line).find() || QUOTE.matcher(line).find() || BULLET.matcher(line).find();
    }

    private static void inline(final String text, final List<Token> tokens) {
        final var plain = new StringBuilder();
        int at = 0;
        while (at < text.length()) {
            final char c = text.charAt(at);
            final var marker = marker(text, at);
            if (c == '\\' && at + 1 < text.length()) {
                flush(plain, tokens);
                tokens.add(new Token(TokenType.ESCAPED, String.valueOf(text.charAt(at + 1))));
                at += 2;
            } else if (marker != null) {
                if (marker.type() == TokenType.TEXT)
                    plain.append(marker.text());
                else {
                    flush(plain, tokens);
                    tokens.add(marker);
                }
                at += marker.text().length();
            } else if (c == '{' && text.startsWith("{/}", at)) {
                flush(plain, tokens);
                tokens.add(new Token(TokenType.COLOR_END, "{/}"));
                at += 3;
            } else if (c == '{' && COLOR.matcher(text).region(at, text.length()).lookingAt()) {
                flush(plain, tokens);
                tokens.add(new Token(TokenType.COLOR_START, text.substring(at + 2, at + 8)));
                at += 9;
            } else if (c == '[' && LINK.matcher(text).region(at, text.length()).lookingAt()) {
                final var link = LINK.matcher(text).region(at, text.length());
                link.lookingAt();
                flush(plain, tokens);
                tokens.add(new Token(TokenType.LINK_START, "["));
                inline(link.group(1), tokens);
                tokens.add(new Token(TokenType.LINK_MID, link.group(2)));
                tokens.add(new Token(TokenType.LINK_END, ")"));
                at = link.end();
            } else {
                plain.append(c);
                at++;
            }
        }
        flush(plain, tokens);
    }

    /// The emphasis marker at `at`, or null: the longer marker wins, and `_` or `__` between word characters is
    /// a text token.
    private static Token marker(final String text, final int at) {
        if (text.startsWith("**", at))
            return new Token(TokenType.BOLD_MARKER, "**");
        if (text.startsWith("~~", at))
            return new Token(TokenType.STRIKE_MARKER, "~~");
        if (text.charAt(at) == '*')
            return new Token(TokenType.ITALIC_MARKER, "*");
        if (text.charAt(at) != '_')
            return null;
        final int length = text.startsWith("__", at) ? 2 : 1;
        final boolean inWord = at > 0 && Character.isLetterOrDigit(text.charAt(at - 1)) && at + length < text.length()
                && Character.isLetterOrDigit(text.charAt(at + length));
        if (inWord)
            return new Token(TokenType.TEXT, text.substring(at, at + length));
        return length == 2 ? new Token(TokenType.UNDERLINE_MARKER, "__") : new Token(TokenType.ITALIC_MARKER, "_");
    }

    private static void flush(final StringBuilder plain, final List<Token> tokens) {
        if (!plain.isEmpty()) {
            tokens.add(new Token(TokenType.TEXT, plain.toString()));
            plain.setLength(0);
        }
    }
}
