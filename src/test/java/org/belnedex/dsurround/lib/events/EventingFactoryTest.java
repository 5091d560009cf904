/*
 * Checks two behaviours of the event helpers. The first is that handlers on a shared event run by
 * priority, with registration order breaking ties, and that a throwing handler doesn't stop the
 * ones after it. The second is that a phased event runs a phase's handlers only when it is raised
 * with that phase.
 */
package org.belnedex.dsurround.lib.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.Identifier;

import org.belnedex.dsurround.eventing.IConfigChangedEvent;

class EventingFactoryTest {

    @Test
    void handlersRunByPriorityAndAFailureDoesNotStopTheRest() {
        final List<String> calls = new ArrayList<>();
        final var event = IConfigChangedEvent.EVENT;
        event.register(config -> calls.add("normal"));
        event.register(config -> calls.add("low"), HandlerPriority.LOW);
        event.register(config -> {
            calls.add("failing");
            throw new IllegalStateException("broken handler");
        }, HandlerPriority.HIGH);
        event.register(config -> calls.add("very high"), HandlerPriority.VERY_HIGH);
        event.register(config -> calls.add("second normal"));

        // raise() returns the combined handler, and onChange(null) passes a null config, which
        // none of these lambdas read.
        event.raise().onChange(null);

        // VERY_HIGH comes first, then the HIGH handler that throws, then both normal ones in the
        // order they were registered, then LOW. Reaching this assertion at all shows the exception
        // didn't escape raise().
        assertEquals(List.of("very high", "failing", "normal", "second normal", "low"), calls);
    }

    @Test
    void phasedHandlersRunOnlyWithTheirPhase() {
        final List<String> calls = new ArrayList<>();
        // The invoker factory folds the handler list into one Runnable that runs each handler in
        // turn.
        final IPhasedEvent<Runnable> event = EventingFactory.createPrioritizedEvent(handlers -> () -> handlers.forEach(Runnable::run));
        final var clouds = Identifier.fromNamespaceAndPath("dsurround", "clouds");
        event.register(() -> calls.add("plain"));
        event.register(() -> calls.add("clouds"), clouds);

        // raise(clouds) runs only the handler registered under that phase, and raise() runs only
        // the unphased one, so each label appears exactly once.
        event.raise(clouds).run();
        event.raise().run();

        assertEquals(List.of("clouds", "plain"), calls);
    }
}
