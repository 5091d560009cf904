/*
 * Walks the token list once and appends every text piece to one result, styled from running state:
 * the emphasis flags, the block style, a stack of colours and a pending link. Marker tokens only
 * flip or set that state, and text tokens read it. A newline token clears the emphasis, the block
 * style and the colours.
 */
package org.belnedex.dsurround.lib.markdown;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/// Turns Markdown (the rules are [MarkdownTokenizer]'s) into game text: headers bold, bullets as `• `, quotes
/// indented and italic, links underlined and opening their address when clicked. Emphasis and colours end with
/// their block.
public final class MarkdownParser {

    private static final String BULLET = "\u2022 ";
    private static final String QUOTE = "  ";

    private MarkdownParser() {
    }

    /// The text, or empty when a link's address is not a URI.
    public static Optional<Component> markdownToComponent(final String markdown, final Options options) {
        final MutableComponent result = Component.empty();
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        boolean strike = false;
        // The block's own style: headers and quotes.
        Style block = Style.EMPTY;
        // Colours nest, with the innermost open one on top, so `{#ff0000}a{#00ff00}b{/}c` gives a
        // red, b green and c red again.
        final var colors = new ArrayDeque<TextColor>();
        // The pieces of a link's text, until its address comes.
        List<MutableComponent> link = null;
        for (final var token : MarkdownTokenizer.tokenize(markdown)) {
            switch (token.type()) {
                // Each piece gets a style built fresh from the current state, so flipping a flag
                // changes only the text after it.
                case TEXT, ESCAPED -> {
                    var style = block.withColor(colors.peek());
                    if (bold)
                        style = style.withBold(true);
                    if (italic)
                        style = style.withItalic(true);
                    if (underline || link != null)
                        style = style.withUnderlined(true);
                    if (strike)
                        style = style.withStrikethrough(true);
                    final var piece = Component.literal(token.text()).withStyle(style);
                    if (link != null)
                        link.add(piece);
                    else
                        result.append(piece);
                }
                // Each marker flips its flag, so pairs open and close: `**a**` gives BOLD, TEXT a,
                // BOLD, which makes a bold and then turns bold off.
                case BOLD_MARKER -> bold = !bold;
                case ITALIC_MARKER -> italic = !italic;
                case UNDERLINE_MARKER -> underline = !underline;
                case STRIKE_MARKER -> strike = !strike;
                // Every level alike: Options has no other choice than UNIFORM.
                case HEADER_MARKER -> block = Style.EMPTY.withBold(true);
                case BLOCKQUOTE_MARKER -> {
                    block = Style.EMPTY.withItalic(true);
                    result.append(QUOTE);
                }
                case BULLET_MARKER -> result.append(BULLET);
                // The token text is six hex digits, so `ff8800` is parsed as 0xFF8800.
                case COLOR_START -> colors.push(TextColor.fromRgb(Integer.parseInt(token.text(), 16)));
                // Unlike pop, poll returns null on an empty deque, so a `{/}` with no open colour
                // does nothing.
                case COLOR_END -> colors.poll();
                case LINK_START -> link = new ArrayList<>();
                // The address comes only after the link text, so the pieces were held back until
                // now; each one gets the click event added to its own style and is appended in
                // order.
                case LINK_MID -> {
                    final URI address;
                    try {
                        address = new URI(token.text());
                    } catch (final URISyntaxException e) {
                        // One bad address makes the whole text empty, not just the link.
                        return Optional.empty();
                    }
                    final var click = Style.EMPTY.withClickEvent(new ClickEvent.OpenUrl(address));
                    link.forEach(piece -> result.append(piece.withStyle(click)));
                    link = null;
                }
                // Nothing is left to do here, because the link was finished when its address
                // arrived.
                case LINK_END -> {
                }
                case SOFT_BREAK, HARD_BREAK -> result.append(token.text());
                case NEWLINE -> {
                    result.append("\n");
                    bold = italic = underline = strike = false;
                    block = Style.EMPTY;
                    colors.clear();
                }
            }
        }
        return Optional.of(result);
    }
}
