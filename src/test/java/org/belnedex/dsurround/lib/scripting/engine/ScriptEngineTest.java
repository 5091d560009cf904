/*
 * Compiles expressions on fresh engines and checks evaluation results, folding into literals, the
 * extraction of def names, and the text of error messages.
 */
package org.belnedex.dsurround.lib.scripting.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.lib.scripting.ConstantVariable;
import org.belnedex.dsurround.lib.scripting.FunctionBuilder;
import org.belnedex.dsurround.lib.scripting.engine.expression.Literal;

class ScriptEngineTest {

    @Test
    void operatorsBindByPrecedenceAndLogicStopsEarly() {
        final var engine = new ScriptEngine();
        // The Supplier is read at evaluation time, and its float 0.5F must still compare equal to
        // the literal 0.5 below.
        engine.define("rain", (Supplier<Object>) () -> 0.5F);
        // fail throws if it is ever called, so the two logic scripts prove that && and || skip
        // their right side.
        new FunctionBuilder("fail", engine::define).handler(arguments -> {
            throw new AssertionError("not called");
        });

        // Multiplication binds first, giving 1 + 6 = 7.0; numbers evaluate as doubles.
        assertEquals(7.0, engine.compile("1 + 2 * 3").eval());
        // Subtraction groups from the left: (10 - 4) - 3 = 3, not 10 - (4 - 3) = 9.
        assertEquals(3.0, engine.compile("10 - 4 - 3").eval());
        // -0.5 * 4 = -2.0, and -2.0 % 3 stays -2.0 because the remainder keeps the dividend's
        // sign.
        assertEquals(-2.0, engine.compile("-rain * (2 + 2) % 3").eval());
        // The left side of || is already true, so fail() isn't called.
        assertEquals(true, engine.compile("rain == 0.5 && !(rain > 1) || fail()").eval());
        // rain != 0.5 is false, so && stops before fail().
        assertEquals(false, engine.compile("rain != 0.5 && fail()").eval());
    }

    @Test
    void namesIgnoreCase() {
        final var engine = new ScriptEngine();
        engine.define("weather.isRaining", (Supplier<Object>) () -> true);

        // The variable name and the boolean literal True both match whatever their case.
        assertEquals(true, engine.compile("WEATHER.ISRAINING && True").eval());
    }

    @Test
    void constantsAndPureCallsCompileToLiterals() {
        final var engine = new ScriptEngine();
        engine.define("def.rate", ConstantVariable.of(0.25));
        new FunctionBuilder("def.double", engine::define).pure().handler(arguments -> (double) arguments.getFirst() * 2);
        new FunctionBuilder("def.now", engine::define).handler(arguments -> 1.0);

        assertEquals(new Literal(0.25), engine.compile("0.25"));
        // def.double is pure and its argument is constant (0.25 * 2 = 0.5), so the call folds into
        // Literal(1.0).
        assertEquals(new Literal(1.0), engine.compile("def.double(def.rate * 2)"));
        // def.now isn't pure, so its value isn't known at compile time and the outer call can't
        // fold.
        assertFalse(engine.compile("def.double(def.now())") instanceof Literal);
    }

    @Test
    void definitionsUsedAreTheDefNames() {
        // Only def-prefixed names count, matched regardless of case, whether called or read as a
        // variable like Def.b. DEF.A() adds no third entry; def.a keeps its first spelling.
        assertEquals(Set.of("def.a", "Def.b"), Set.copyOf(ScriptEngine.definitionsUsed("def.a() && Def.b || weather.isRaining || DEF.A()")));
    }

    @Test
    void errorsSayWhereInTheScript() {
        // Columns count from 1, and a missing operand is reported one past the end: "1 +" is 3
        // characters, so the error is at column 4.
        assertEquals("expected a value, found the end at column 4 of '1 +'", compileError("1 +"));
        assertEquals("nothing isn't defined at column 1 of 'nothing'", compileError("nothing"));
        assertEquals("expected a number, got true at column 6 of 'true + 1'", compileError("true + 1"));
    }

    private static String compileError(final String script) {
        // getMessageForLogging takes the script so the message can quote it after the column.
        return assertThrows(ScriptException.class, () -> new ScriptEngine().compile(script)).getMessageForLogging(script);
    }
}
