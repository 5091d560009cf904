package org.belnedex.dsurround.lib.markdown;

/// A piece of Markdown: its kind and the text it carries (the text itself, an escaped character, the header's
/// hashes, a colour or a link address).
record Token(TokenType type, String text) {
}
