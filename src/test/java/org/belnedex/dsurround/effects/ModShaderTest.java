/*
 * Tests ModShader and RenderFailSafe against a logger that records only warnings and errors, plus
 * counters for how many draws were tried and how many fallbacks ran. Each test builds a fresh
 * shader or fail-safe, runs it several times and checks three things: the boolean result, both
 * counters and the exact log. Together these show how many times the draw body ran, how many times
 * the fallback ran, and that a failure is reported just once.
 */
package org.belnedex.dsurround.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.lib.logging.IModLog;

/// A shader or fail-safe that fails says so once, falls back, and stays down.
class ModShaderTest {

    private final List<String> log = new ArrayList<>();
    /**
     * Info and debug messages are dropped. Warnings and errors are formatted with their arguments
     * and kept, so the list holds exactly the failure reports.
     */
    private final IModLog logger = new IModLog() {
        @Override
        public void info(final String message, final Object... args) {
        }

        @Override
        public void warn(final String message, final Object... args) {
            ModShaderTest.this.log.add(message.formatted(args));
        }

        @Override
        public void debug(final String message, final Object... args) {
        }

        @Override
        public void error(final Throwable t, final String message, final Object... args) {
            ModShaderTest.this.log.add(message.formatted(args));
        }
    };
    private int draws;
    private int fallbacks;

    private static RenderPipeline pipeline(final String fragmentShader) {
        return RenderPipeline.builder().withLocation(Constants.asId("pipeline/test")).withVertexShader(Constants.asId("core/rainbow"))
                .withFragmentShader(Constants.asId(fragmentShader)).build();
    }

    /**
     * Counts a draw before running the given body, so a body that throws still counts as tried.
     * The result of shader.run is passed back unchanged.
     */
    private boolean run(final ModShader shader, final Runnable draw) {
        return shader.run(() -> {
            this.draws++;
            draw.run();
        }, () -> this.fallbacks++);
    }

    @Test
    void shaderWithoutSourceIsUnusableAndFallsBack() {
        // The fragment shader named here has no source, so the shader is unusable from the moment
        // it is built.
        final var shader = new ModShader(pipeline("core/no_such_shader"), "the test", "tests will not be drawn", this.logger);

        assertFalse(shader.isAvailable());
        assertFalse(run(shader, () -> {
        }));
        assertFalse(run(shader, () -> {
        }));

        // The draw body never runs. Both calls fall back, yet the log holds only the one line
        // written when the shader was found unusable.
        assertEquals(0, this.draws);
        assertEquals(2, this.fallbacks);
        assertEquals(List.of("The shader for the test is unusable (dsurround:pipeline/test: no shader source "
                + "assets/dsurround/shaders/core/no_such_shader.fsh); tests will not be drawn"), this.log);
    }

    @Test
    void failedDrawStaysDown() {
        // Unlike the test above, this pipeline's shader source is present, so the first run draws
        // and returns true.
        final var shader = new ModShader(pipeline("core/halo"), "the test", "tests will not be drawn", this.logger);

        assertTrue(run(shader, () -> {
        }));
        assertFalse(run(shader, () -> {
            throw new IllegalStateException("broken");
        }));
        assertFalse(shader.isAvailable());
        assertFalse(run(shader, () -> {
        }));

        // Trace: the first run draws (draws 1) and succeeds. The second draws (draws 2), throws
        // and falls back (fallbacks 1). The third finds the shader down and only falls back
        // (fallbacks 2).
        assertEquals(2, this.draws);
        assertEquals(2, this.fallbacks);
        assertEquals(List.of("Unable to draw the test (tests will not be drawn); it stays off until the game restarts"), this.log);
    }

    @Test
    void failSafeFailsOnce() {
        final var failSafe = new RenderFailSafe("the test", this.logger);

        // The draw counts itself and then throws. run returns false and the fallback runs in the
        // same call.
        assertFalse(failSafe.run(() -> {
            this.draws++;
            throw new IllegalStateException("broken");
        }, () -> this.fallbacks++));
        assertFalse(failSafe.run(() -> this.draws++, () -> this.fallbacks++));

        assertTrue(failSafe.isFailed());
        // The second run never reaches its draw, because the fail-safe stays failed. The one log
        // entry shows the failure was reported only once.
        assertEquals(1, this.draws);
        assertEquals(2, this.fallbacks);
        assertEquals(1, this.log.size());
    }
}
