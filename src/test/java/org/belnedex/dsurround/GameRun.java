/*
 * Runs the game's Main.run with the script lines joined by newlines and fed in as its standard
 * input. Everything printed to System.out during the run is captured, echoed to the real console
 * and returned, so tests can search the log.
 */
package org.belnedex.dsurround;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

/// Plays the stand-in game with the mod, in this test's own JVM, from a script; gives what it printed.
public final class GameRun {

    private GameRun() {
    }

    public static String play(final Path gameDir, final List<String> installed, final String... lines) throws Exception {
        final var out = new ByteArrayOutputStream();
        final var console = System.out;
        // Autoflush is on, so each println reaches the buffer as soon as it is written.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Main.run(gameDir, installed, false, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        } finally {
            // The console is restored in finally, even when the run throws, so later output is not
            // lost into the buffer.
            System.setOut(console);
        }
        final var text = out.toString(StandardCharsets.UTF_8);
        // The output is echoed so it still shows in the test log after being captured.
        console.print(text);
        return text;
    }
}
