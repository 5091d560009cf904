package org.belnedex.dsurround.lib.markdown;

/// How Markdown is turned into game text.
public enum Options {
    /// Every header level in the same style, bold, since game text has one size.
    UNIFORM
}
