package org.belnedex.dsurround.mixinutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;

/// A recorded target that doesn't call a handler its mixin declares reports MISSING; a handler the mixin doesn't
/// declare yet leaves the hook unchecked.
class OptionalHookTest {

    @Test
    void undeclaredHandlerIsUnknownAndDeclaredOneMissing() {
        final var target = new ClassNode();
        target.name = "net/minecraft/client/particle/ParticleEngine";
        assertEquals(OptionalHook.Status.UNKNOWN, OptionalHook.statusOf(OptionalHook.FIREFLY_BUSHES, mixin -> target, site -> false));
        assertEquals(OptionalHook.Status.MISSING, OptionalHook.statusOf(OptionalHook.FIREFLY_BUSHES, mixin -> target, site -> true));
    }
}
