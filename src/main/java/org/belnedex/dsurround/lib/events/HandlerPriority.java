package org.belnedex.dsurround.lib.events;

/// The order in which an event's handlers run: VERY_HIGH first, VERY_LOW last. Handlers of the same
/// priority run in the order they registered.
public enum HandlerPriority {
    VERY_HIGH,
    HIGH,
    NORMAL,
    LOW,
    VERY_LOW
}
