/*
 * Draws the sun's halo in one full-screen pass blended onto the main colour target. render returns
 * early unless the strength is positive and the shader is available, times the work, and hands
 * draw to the shader wrapper. draw packs the sun, strength, sun-dog and blocky inputs into the
 * uniform block through HaloFrame and binds that block under the INFO name. The pipeline, layout
 * and block are built once as static constants and shared by every call.
 */
package org.belnedex.dsurround.effects.halo;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.belnedex.dsurround.effects.FrameBlock;
import org.belnedex.dsurround.effects.LevelProjection;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.effects.ScreenPasses;
import org.belnedex.dsurround.lib.Library;

/**
 * Draws the sun's halo and its sun-dogs over the existing scene in a single screen pass.
 */
public final class HaloRenderer {
    /**
     * The uniform name declared in the layout and the one bound in draw must match, so both read
     * this constant.
     */
    private static final String INFO = "HaloInfo";
    private static final BindGroupLayout LAYOUT = BindGroupLayout
            .builder()
            .withUniform(INFO, UniformType.UNIFORM_BUFFER)
            .build();
    /**
     * Sized to HaloFrame.VECTORS vec4 slots, which is what HaloFrame.of fills.
     */
    private static final FrameBlock BLOCK = new FrameBlock("Dynamic Surroundings halo UBO", HaloFrame.VECTORS);
    /**
     * Premultiplied-alpha over blending: the shader output is added at full weight and the scene
     * behind is scaled by one minus its alpha, so a pixel with zero colour and zero alpha leaves
     * the scene unchanged.
     */
    private static final BlendFunction OVER = new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA);
    private static final RenderPipeline PIPELINE = ScreenPasses
            .pipeline("pipeline/halo", "core/rainbow", "core/halo")
            .withBindGroupLayout(LAYOUT)
            .withColorTargetState(new ColorTargetState(OVER))
            .build();
    public static final ModShader SHADER =
            new ModShader(PIPELINE, "the sun's halo", "halos will not be drawn", Library.LOGGER);
    public static final List<ModShader> SHADERS = List.of(SHADER);
    public static final RenderTimer RENDER_TIMER = new RenderTimer("Halo");

    private HaloRenderer() {
    }

    public static boolean isAvailable() {
        return SHADER.isAvailable();
    }

    public static void render(
            final float celestialAngle,
            final float strength,
            final float sunDogs,
            final Matrix4f viewMatrix,
            final boolean blocky) {
        // When the strength is zero or less, nothing would show, so the pass, the timer and the
        // uniform write are all skipped. An unavailable shader is skipped the same way.
        if (strength <= 0.0f || !isAvailable()) return;

        RENDER_TIMER.begin();
        // The finally block ends the timer even when the draw throws, so every begin is paired
        // with an end.
        try {
            SHADER.run(() -> draw(celestialAngle, strength, sunDogs, viewMatrix, blocky), () -> {});
        } finally {
            RENDER_TIMER.end();
        }
    }

    private static void draw(
            final float celestialAngle,
            final float strength,
            final float sunDogs,
            final Matrix4f viewMatrix,
            final boolean blocky) {
        // The frame is rebuilt on each call from the current level projection and the given view
        // matrix, then written into the shared block.
        final var block = BLOCK.write(HaloFrame.of(
                celestialAngle, strength, sunDogs, LevelProjection.get(), viewMatrix, blocky));
        final RenderTarget screen = Minecraft.getInstance().gameRenderer.mainRenderTarget();

        // Draws onto the colour view of the main render target, the one the scene was drawn into,
        // with the block bound under INFO.
        ScreenPasses.draw(
                () -> "Dynamic Surroundings halo",
                screen.getColorTextureView(),
                Optional.empty(),
                PIPELINE,
                pass -> pass.setUniform(INFO, block));
    }
}
