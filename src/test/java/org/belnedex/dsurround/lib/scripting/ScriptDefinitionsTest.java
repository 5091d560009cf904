/*
 * Loads a set of definitions, defines the conditions section in a fresh engine, and collects every
 * problem reported along the way. It then checks which definitions compile and what was reported.
 */
package org.belnedex.dsurround.lib.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.lib.scripting.ScriptDefinitions.Definition;
import org.belnedex.dsurround.lib.scripting.ScriptDefinitions.Section;
import org.belnedex.dsurround.lib.scripting.engine.ScriptEngine;
import org.belnedex.dsurround.lib.scripting.engine.ScriptException;

class ScriptDefinitionsTest {

    @Test
    void functionsAreDefinedAfterTheirUsesAndCyclesAreLeftOut() {
        // The LinkedHashMap keeps the definitions keyed by name in the order they are listed.
        final var definitions = new LinkedHashMap<String, Definition>();
        for (final var definition : List.of(
                new Definition("def.a", Section.CONDITIONS, "def.b() + def.k", "test"),
                new Definition("def.b", Section.CONDITIONS, "def.K * 2", "test"),
                new Definition("def.k", Section.CONSTANT, 1.5, "test"),
                new Definition("def.c", Section.CONDITIONS, "def.d()", "test"),
                new Definition("def.d", Section.CONDITIONS, "def.c()", "test"),
                new Definition("def.e", Section.CONDITIONS, "!def.c()", "test"),
                new Definition("def.f", Section.CONDITIONS, "def.hot()", "test"),
                new Definition("def.hot", Section.BIOME, "true", "test"),
                new Definition("def.g", Section.CONDITIONS, "(", "test")))
            definitions.put(definition.name(), definition);
        final var engine = new ScriptEngine();
        final var problems = new ArrayList<String>();

        new ScriptDefinitions(definitions).defineIn(engine, Section.CONDITIONS, problems::add);

        // The uppercase call still reaches def.a. Here def.b gives 1.5 * 2 = 3.0, and adding the
        // constant def.k gives 4.5, which works only if def.b and def.k are defined before def.a
        // is compiled.
        assertEquals(4.5, engine.compile("def.A()").eval());
        // Four problems are expected. def.f uses a function from the biome section. def.g's script
        // "(" fails to parse. def.c and def.d call each other. def.e depends on the dropped def.c.
        assertEquals(List.of(
                "def.f (test) uses def.hot, a biome function, which a conditions function can't use",
                "def.g (test): expected a value, found the end at column 2 of '('",
                "def.c, def.d use one another: def.c -> def.d -> def.c",
                "def.e (test) uses def.c, which was left out"), problems);
        // def.e was left out, so a call to it doesn't compile.
        assertThrows(ScriptException.class, () -> engine.compile("def.e()"));
    }
}
