/*
 * Draws a classic aurora for one frame. render returns early at zero strength or when the shader
 * is not available; otherwise it times the work and runs draw through the shader wrapper. draw
 * packs the frame's palette, time and strength with the Aurora's shape into four vec4s, builds the
 * inverse view-projection, writes both into the uniform block and issues the pass. The layout,
 * block and pipeline are static and shared by every call.
 */
package org.belnedex.dsurround.effects.aurora;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.belnedex.dsurround.effects.FrameBlock;
import org.belnedex.dsurround.effects.LevelProjection;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.effects.ScreenPasses;
import org.belnedex.dsurround.lib.Library;

/**
 * The classic aurora: its bands added onto the main target in one full-screen pass.
 */
public final class AuroraRenderer {
    /**
     * The uniform name declared in the layout and used when binding the block in the pass; both
     * places must use this same string.
     */
    private static final String INFO = "AuroraInfo";
    private static final BindGroupLayout LAYOUT = BindGroupLayout.builder()
            .withUniform(INFO, UniformType.UNIFORM_BUFFER)
            .build();
    /** Palette lower and upper colour, then time, strength, bands and heading, then the band geometry. */
    private static final int VECTORS = 4;
    private static final FrameBlock BLOCK = new FrameBlock("dsurround aurora (classic) UBO", VECTORS);
    /**
     * ONE, ONE blending adds the shader's colour to what is already on the target, so the bands
     * only lighten the sky and black output leaves it unchanged.
     */
    private static final BlendFunction ADD = new BlendFunction(BlendFactor.ONE, BlendFactor.ONE);
    private static final RenderPipeline PIPELINE =
            ScreenPasses.pipeline("pipeline/aurora_classic", "core/aurora_classic", "core/aurora_classic")
                    .withBindGroupLayout(LAYOUT)
                    .withColorTargetState(new ColorTargetState(ADD))
                    .build();

    public static final ModShader SHADER = new ModShader(PIPELINE, "the classic aurora", "classic auroras will not be drawn", Library.LOGGER);
    public static final RenderTimer RENDER_TIMER = new RenderTimer("Aurora (classic)");

    private AuroraRenderer() {
    }

    public static boolean isAvailable() {
        return SHADER.isAvailable();
    }

    /** Draws one frame of {@code aurora} driven by {@code frame}; nothing at zero strength. */
    public static void render(final Aurora aurora, final AuroraFrame frame, final Matrix4f viewMatrix) {
        // At zero or negative strength, or with no available shader, neither the timer nor the
        // pass runs.
        if (frame.strength() <= 0f || !isAvailable())
            return;
        RENDER_TIMER.begin();
        // The finally ends the timer even when the run throws, so begin and end stay paired.
        try {
            SHADER.run(() -> draw(aurora, frame, viewMatrix), () -> {
            });
        } finally {
            RENDER_TIMER.end();
        }
    }

    private static void draw(final Aurora aurora, final AuroraFrame frame, final Matrix4f viewMatrix) {
        // Sixteen floats, four per vector; VECTORS must equal the number of put calls below, and
        // it is also the size given to BLOCK.
        final float[] v = new float[VECTORS * 4];
        // The colours come from the frame's palette, not from the aurora's own palette field.
        final var lower = frame.palette().lower();
        final var upper = frame.palette().upper();
        // The unused fourth component is padded with 0.
        FrameBlock.put(v, 0, lower.x(), lower.y(), lower.z(), 0f);
        FrameBlock.put(v, 1, upper.x(), upper.y(), upper.z(), 0f);
        FrameBlock.put(v, 2, frame.time(), frame.strength(), aurora.bands(), aurora.heading());
        FrameBlock.put(v, 3, aurora.distance(), aurora.length(), aurora.altitude(), aurora.height());
        // The level projection is copied before mul and invert, which JOML applies in place, so
        // the shared matrix is left untouched; the result is the inverse of projection times view.
        final Matrix4fc invViewProj = new Matrix4f(LevelProjection.get()).mul(viewMatrix).invert();
        final var block = BLOCK.write(new Block(invViewProj, v));
        ScreenPasses.draw(() -> "dsurround aurora (classic)",
                Minecraft.getInstance().gameRenderer.mainRenderTarget().getColorTextureView(), Optional.empty(), PIPELINE,
                pass -> pass.setUniform(INFO, block));
    }

    /**
     * Pairs the inverse matrix with the packed floats as the one value that FrameBlock writes.
     */
    private record Block(Matrix4fc invViewProj, float[] vec4s) implements FrameBlock.Frame {
    }
}
