/*
 * Defines seventeen token kinds as plain enum constants with no fields or methods, so only their
 * names and declaration order distinguish them.
 */
package org.belnedex.dsurround.lib.markdown;

/**
 * Token types for Markdown tokenization.
 */
enum TokenType {
    TEXT,
    ESCAPED,
    NEWLINE,
    SOFT_BREAK,
    HARD_BREAK,
    BOLD_MARKER,
    ITALIC_MARKER,
    UNDERLINE_MARKER,
    STRIKE_MARKER,
    BLOCKQUOTE_MARKER,
    HEADER_MARKER,
    BULLET_MARKER,
    COLOR_START,
    COLOR_END,
    LINK_START,
    LINK_MID,
    LINK_END
}
