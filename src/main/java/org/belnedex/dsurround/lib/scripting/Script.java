package org.belnedex.dsurround.lib.scripting;

/// A script as written in the mod's data: an expression's source text, compiled by whoever runs it.
///
/// # Parameters
///
/// - {@code source} - The expression.
public record Script(String source) {

    /// The script that always holds.
    public static final Script TRUE = new Script("true");

    /// The source text, as written.
    public String asString() {
        return this.source;
    }
}
