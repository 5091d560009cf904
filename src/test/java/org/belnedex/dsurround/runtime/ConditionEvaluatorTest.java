/*
 * Checks that ConditionEvaluator runs scripts against a stubbed client and loaded script
 * definitions, and how it reports failed scripts. The evaluator gets a log that keeps only
 * warnings, already formatted, in a list and drops every other level. The first test sets up a
 * level, a player at y 70 and a full rain level. A script that calls def.isStormy must then fail
 * before the definitions are loaded and pass after. The second test expects a broken script to
 * give null from eval and false from check, with a single warning across both calls.
 */
package org.belnedex.dsurround.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.scripting.Script;
import org.belnedex.dsurround.lib.scripting.ScriptDefinitions;

class ConditionEvaluatorTest {

    /**
     * JUnit makes a new instance for each test method by default, so each test starts with an
     * empty list and a fresh evaluator.
     */
    private final List<String> warnings = new ArrayList<>();
    private final ConditionEvaluator evaluator = new ConditionEvaluator(new IModLog() {
        @Override
        public void info(final String message, final Object... args) {
        }

        @Override
        public void warn(final String message, final Object... args) {
            // Keeps the text with its arguments filled in, so the tests compare whole messages.
            ConditionEvaluatorTest.this.warnings.add(message.formatted(args));
        }

        @Override
        public void debug(final String message, final Object... args) {
        }

        @Override
        public void error(final Throwable t, final String message, final Object... args) {
        }
    });

    @Test
    void scriptsReadTheGameAndTheDefinitions(@TempDir final Path gameDir) {
        final var minecraft = new Minecraft(gameDir, new MultiPackResourceManager(Map.of()));
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.player.setPos(0.5, 70, 0.5);
        minecraft.level.setRainLevel(1F);
        final var stormy = new Script("def.isStormy() && player.y > 64");
        final var definition = new ScriptDefinitions.Definition("def.isStormy", ScriptDefinitions.Section.CONDITIONS, "weather.rainLevel >= 0.8", "test");

        assertFalse(this.evaluator.check(stormy));
        // Its reporter feeds the same list, and the check below still finds exactly one entry, so
        // loading this definition warns about nothing.
        this.evaluator.defineScripts(new ScriptDefinitions(Map.of(definition.name(), definition)), this.warnings::add);

        // Rain level 1 meets the 0.8 threshold, and y 70 is above 64, so both halves hold.
        assertTrue(this.evaluator.check(stormy));
        // The value is compared as an object, so eval has to return a Double equal to 1.0.
        assertEquals(1.0, this.evaluator.eval(new Script("weather.rainLevel")));
        // The one warning comes from the check made before the definitions were loaded, when
        // def.isStormy, at column 1, had no function behind it.
        assertEquals(List.of("Script left out: def.isStormy isn't a function at column 1 of 'def.isStormy() && player.y > 64'"), this.warnings);
    }

    @Test
    void aBrokenScriptIsLoggedOnce() {
        final var broken = new Script("player.y + true");

        // Column 10 of 'player.y + true' is the '+'. Eval and then check run the same script, and
        // the warning list still holds one entry.
        assertNull(this.evaluator.eval(broken));
        assertFalse(this.evaluator.check(broken));
        assertEquals(List.of("Script left out: expected a number, got true at column 10 of 'player.y + true'"), this.warnings);
    }
}
