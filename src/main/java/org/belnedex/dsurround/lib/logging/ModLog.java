package org.belnedex.dsurround.lib.logging;

import java.io.PrintStream;

/// Writes log lines to the console as `[name] LEVEL message`. Debug lines are written only when the
/// `dsurround.debug` system property is true.
public final class ModLog implements IModLog {

    private static final boolean DEBUG = Boolean.getBoolean("dsurround.debug");

    private final String name;

    public ModLog(final String name) {
        this.name = name;
    }

    /// A logger whose lines carry the parent's name and the child's.
    public static IModLog createChild(final IModLog parent, final String child) {
        return new ModLog((parent instanceof ModLog log ? log.name + "/" : "") + child);
    }

    @Override
    public void info(final String message, final Object... args) {
        write(System.out, "INFO", message, args);
    }

    @Override
    public void warn(final String message, final Object... args) {
        write(System.out, "WARN", message, args);
    }

    @Override
    public void debug(final String message, final Object... args) {
        if (DEBUG)
            write(System.out, "DEBUG", message, args);
    }

    @Override
    public void error(final Throwable t, final String message, final Object... args) {
        write(System.err, "ERROR", message, args);
        t.printStackTrace(System.err);
    }

    private void write(final PrintStream out, final String level, final String message, final Object... args) {
        out.println("[" + this.name + "] " + level + " " + (args.length == 0 ? message : message.formatted(args)));
    }
}
