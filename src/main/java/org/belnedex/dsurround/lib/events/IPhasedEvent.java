package org.belnedex.dsurround.lib.events;

import net.minecraft.resources.Identifier;

/// An event whose handlers run by priority, in phases: a handler registered without a phase runs when the
/// event is raised plainly, one registered under a phase only when that phase is raised.
public interface IPhasedEvent<T> {

    /// Runs `handler` in the plain raise, at normal priority.
    void register(T handler);

    /// Runs `handler` in the plain raise, at `priority`.
    void register(T handler, HandlerPriority priority);

    /// Runs `handler` when `phase` is raised.
    void register(T handler, Identifier phase);

    /// The dispatcher that calls the plain handlers.
    T raise();

    /// The dispatcher that calls the handlers of `phase`.
    T raise(Identifier phase);
}
