package org.belnedex.dsurround.lib.scripting.engine;

/// A script that doesn't compile, or a value of the wrong kind met while running one.
public final class ScriptException extends RuntimeException {

    private final int position;

    /// # Parameters
    ///
    /// - {@code message} - What is wrong.
    /// - {@code position} - Where in the source, counted from 0.
    public ScriptException(final String message, final int position) {
        super(message);
        this.position = position;
    }

    /// The message with the column it is about and the script's source, on one line.
    ///
    /// # Parameters
    ///
    /// - {@code source} - The script the exception came from.
    public String getMessageForLogging(final String source) {
        // For example, "expected a value, found the end at column 4 of '1 +'".
        return "%s at column %d of '%s'".formatted(getMessage(), this.position + 1, source);
    }
}
