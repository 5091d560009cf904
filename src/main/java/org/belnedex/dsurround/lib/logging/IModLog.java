package org.belnedex.dsurround.lib.logging;

/// The mod's logger. Messages are format patterns ([String#formatted]) with their arguments.
public interface IModLog {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void debug(String message, Object... args);

    void error(Throwable t, String message, Object... args);
}
