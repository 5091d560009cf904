/*
 * Launches the game as a child process once per mod set, feeds it commands through standard input,
 * and searches its combined output for the reported season provider.
 */
package org.belnedex.dsurround.lib.seasons;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// The season provider follows the installed seasons mod; Serene Seasons wins over Ecliptic Seasons. Each start
/// is a game of its own, since the choice is made once per run.
class SeasonProviderTest {

    private static String start(final Path gameDir, final String mods) throws Exception {
        // Reuses the java executable running the tests, falling back to "java" on the PATH when
        // the process info has no command.
        final var java = ProcessHandle.current().info().command().orElse("java");
        // The agent jar and classpath are relative paths, so the test must run from the project
        // root after the build has filled target.
        final var process = new ProcessBuilder(java, "-javaagent:target/dsurround-1.0.0-agent.jar", "-cp",
                "target/classes" + File.pathSeparator + "target/lib/*", "net.minecraft.client.main.Main",
                "--gameDir", gameDir.toString(), "--mods", mods)
                .redirectErrorStream(true).start();
        // One tick, then exit. Closing the stream tells the child no further commands follow.
        process.getOutputStream().write("tick 1\nexit\n".getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // All output is read before waitFor, so the child can't stall on a full pipe buffer.
        final var out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    @Test
    void providerFollowsTheInstalledSeasonsMod(@TempDir final Path gameDir) throws Exception {
        assertTrue(start(gameDir, "none").contains("Season provider: Vanilla"));
        assertTrue(start(gameDir, "eclipticseasons").contains("Season provider: Ecliptic Seasons"));
        // With both mods installed, Serene Seasons is chosen.
        assertTrue(start(gameDir, "eclipticseasons,sereneseasons").contains("Season provider: Serene Seasons"));
    }
}
