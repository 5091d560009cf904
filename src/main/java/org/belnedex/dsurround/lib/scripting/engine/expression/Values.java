/*
 * Turns an operand into the boolean or double an operator needs, throwing a ScriptException at the
 * operator's position for a value of any other kind, null included.
 */
package org.belnedex.dsurround.lib.scripting.engine.expression;

import org.belnedex.dsurround.lib.scripting.engine.ScriptException;

/// The checks an operator makes on its values.
final class Values {

    private Values() {
    }

    static boolean bool(final Object value, final int position) {
        if (value instanceof final Boolean bool)
            return bool;
        throw new ScriptException("expected true or false, got " + value, position);
    }

    static double number(final Object value, final int position) {
        // Every Number widens to double, so an Integer 2 and a Float 2.0 compute alike.
        if (value instanceof final Number number)
            return number.doubleValue();
        throw new ScriptException("expected a number, got " + value, position);
    }
}
