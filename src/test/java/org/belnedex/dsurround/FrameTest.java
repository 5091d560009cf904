/*
 * Checks that one rain frame raises the sky event and each world-render stage in the game's own
 * order, and that a mod draw at the weather stage appears in the frame log. Listeners on the sky
 * event and on the four staged and one unstaged world-render event record names into a shared
 * list. One weather-stage listener also fills a single quad and draws it with a precipitation
 * pipeline. After the run, the test compares the list, greps the printed frame log and reads two
 * optional hook statuses.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.effects.MeshDraw;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.eventing.ISkyRender;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.mixinutils.OptionalHook;

/// A frame drawn in the game raises the sky event and each world-render stage once, in the frame's order, and
/// what the mod draws there shows in the frame log beside the game's own passes.
class FrameTest {

    @Test
    void frameRaisesEachStageOnce(@TempDir final Path gameDir) throws Exception {
        // The listeners fill this list in the order they are raised, not the order they were
        // registered: window frost is registered last among the stages but is expected second,
        // right after clouds.
        final List<String> raised = new ArrayList<>();
        ISkyRender.EVENT.register((view, partialTick, stars, rain, color) -> raised.add("sky"));
        for (final var stage : List.of(IWorldRender.CLOUDS, IWorldRender.GROUND_FOG, IWorldRender.WEATHER, IWorldRender.WINDOW_FROST))
            IWorldRender.EVENT.register(() -> raised.add(stage.getPath()), stage);
        // This listener is registered with no stage, and the assertion expects it after every
        // staged one, under the name "world".
        IWorldRender.EVENT.register(() -> raised.add("world"));

        // The quad topology and the particle vertex format match the QuadWriter format below, so
        // the four vertices written there form one primitive.
        final var pipeline = RenderPipeline.builder().withLocation(Constants.asId("pipeline/precipitation")).withVertexShader(Constants.asId("core/precipitation"))
                .withFragmentShader(Constants.asId("core/precipitation")).withVertexBinding(0, DefaultVertexFormat.PARTICLE)
                .withPrimitiveTopology(PrimitiveTopology.QUADS).build();
        final var quads = new QuadWriter(QuadWriter.Format.PARTICLE);
        final var draw = new MeshDraw("rain");
        IWorldRender.EVENT.register(() -> {
            // begin(1) followed by four vertex calls writes one quad, which the frame log reports
            // as "1 draw, 4 vertices".
            quads.begin(1);
            for (int i = 0; i < 4; i++)
                quads.vertex(i, 0, 0, 0, 0, -1);
            // This targets the game's main render target, so the log line reads "-> Main". The
            // pass callback is empty, and the log names the draw by the "rain" label given to the
            // MeshDraw.
            draw.draw(quads, pipeline, Minecraft.getInstance().gameRenderer.mainRenderTarget(), pass -> {
            });
        }, IWorldRender.WEATHER);

        final var out = GameRun.play(gameDir, List.of(), "weather rain", "frame", "exit");

        assertEquals(List.of("sky", "clouds", "window_frost", "ground_fog", "weather", "world"), raised);
        assertTrue(out.contains("[frame] Solid terrain -> Main / Color: minecraft:pipeline/solid, 1 draw, "), out);
        assertTrue(out.contains(" rain -> Main / Color: dsurround:pipeline/precipitation, 1 draw, 4 vertices"), out);
        // The hook statuses are static state that is still readable after play returns, so they
        // are checked once the run is over.
        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.WORLD_EFFECTS.status());
        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.SOFT_PARTICLES_TRANSPARENCY.status());
    }
}
