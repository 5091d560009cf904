package org.belnedex.dsurround.config.data;

import org.jetbrains.annotations.Nullable;

import org.belnedex.dsurround.lib.scripting.Script;
import org.belnedex.dsurround.lib.scripting.engine.ScriptEngine;
import org.belnedex.dsurround.lib.scripting.engine.ScriptException;
import org.belnedex.dsurround.lib.scripting.engine.expression.Literal;

/// An actor entry of a biome as the biome configuration writes it: when the actor may show, and its chance.
public record ActorConfig(Script conditions, Script chance) {

    /// The value of a script that is a number by itself, such as `0.25` or `0.1 * 2`; null for one that must be
    /// evaluated in the game.
    public static @Nullable Float constant(final Script script) {
        try {
            return new ScriptEngine().compile(script.asString()) instanceof final Literal literal && literal.value() instanceof final Number number
                    ? number.floatValue() : null;
        } catch (final ScriptException e) {
            return null;
        }
    }
}
