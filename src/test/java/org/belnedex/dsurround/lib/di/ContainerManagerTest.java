/*
 * Tests ContainerManager's static calls with small nested types. It builds a class by filling its
 * constructor parameters from registered instances and bindings, and returns the same object for
 * later requests. A memoized interface defers resolution until its first call. A missing binding
 * or a constructor that needs itself fails with an IllegalStateException that names the problem.
 */
package org.belnedex.dsurround.lib.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ContainerManagerTest {

    interface Greeter {
        String greet();
    }

    interface Clock {
        long now();
    }

    static final class Fixed implements Clock {
        @Override
        public long now() {
            return 42L;
        }
    }

    interface Unbound {
        void nothing();
    }

    /**
     * Registered directly as an instance, because its String parameter could not be resolved
     * itself.
     */
    static final class Name {
        final String text;

        Name(final String text) {
            this.text = text;
        }
    }

    static final class Polite implements Greeter {
        private final Name name;

        Polite(final Name name) {
            this.name = name;
        }

        @Override
        public String greet() {
            return "Hello " + this.name.text;
        }
    }

    static final class Uses {
        final Greeter greeter;
        final Polite polite;

        Uses(final Greeter greeter, final Polite polite) {
            this.greeter = greeter;
            this.polite = polite;
        }
    }

    /**
     * Can only be built if Unbound has a binding, and none is ever registered for it.
     */
    static final class NeedsUnbound {
        NeedsUnbound(final Unbound unbound) {
        }
    }

    /**
     * Its constructor asks for another Loop, so building one can never finish.
     */
    static final class Loop {
        Loop(final Loop loop) {
        }
    }

    @Test
    void resolvesThroughBindingsAndConstructors() {
        ContainerManager.registerInstance(Name.class, new Name("Steve"));
        ContainerManager.registerBinding(Greeter.class, Polite.class);

        // Uses is built from its constructor. Greeter resolves through its binding to Polite, and
        // Polite is built with the registered Name.
        final var uses = ContainerManager.resolve(Uses.class);
        assertEquals("Hello Steve", uses.greeter.greet());
        // One shared instance, whether asked for by interface or class.
        assertSame(uses.polite, uses.greeter);
        // A second resolve returns the first instance rather than building a new one.
        assertSame(uses, ContainerManager.resolve(Uses.class));
    }

    @Test
    void memoizedInterfaceResolvesOnFirstCall() {
        // The memoized proxy is made before Clock has any binding.
        final var clock = ContainerManager.memoize(Clock.class);
        ContainerManager.registerBinding(Clock.class, Fixed.class);
        // The binding registered after memoize is still used, because the proxy resolves on its
        // first call.
        assertEquals(42L, clock.now());
    }

    @Test
    void missingBindingAndCycleAreReported() {
        final var missing = assertThrows(IllegalStateException.class, () -> ContainerManager.resolve(NeedsUnbound.class));
        // The message names the interface that has no binding, not the class that was asked for.
        assertEquals("No binding for " + Unbound.class.getName(), missing.getMessage());
        final var cycle = assertThrows(IllegalStateException.class, () -> ContainerManager.resolve(Loop.class));
        // A class that needs itself is reported as a constructor cycle.
        assertTrue(cycle.getMessage().startsWith("Constructor cycle"), cycle.getMessage());
    }
}
