/*
 * Draws the rainbow once its colour spectrum is ready. prepare starts building the spectrum on a
 * background thread, and render returns early until that future completes, then runs draw through
 * the shader wrapper with a timer around it. draw builds a RainbowFrame from the level projection
 * and the view matrix, writes it into the uniform block, uploads the spectrum as a two-row texture
 * on first use, and draws a screen pass over the main colour target. The spectrum future and the
 * texture are static, created once and reused by every later frame.
 */
package org.belnedex.dsurround.effects.rainbow;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.belnedex.dsurround.effects.FrameBlock;
import org.belnedex.dsurround.effects.LevelProjection;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.effects.ScreenPasses;
import org.belnedex.dsurround.lib.Library;

/**
 * Draws the rainbow as a screen pass over the main render target.
 */
public final class RainbowRenderer {
  private static final String INFO = "RainbowInfo";
  private static final String SPECTRUM_SAMPLER = "SpectrumSampler";
  private static final BindGroupLayout LAYOUT = BindGroupLayout.builder()
      .withUniform(INFO, UniformType.UNIFORM_BUFFER)
      .withUniform(SPECTRUM_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
      .build();

  private static final FrameBlock BLOCK = new FrameBlock("Dynamic Surroundings rainbow UBO", RainbowFrame.VECTORS);

  /**
   * The source colour is added at full weight and the target keeps only the share the source alpha
   * leaves, so colours the shader writes are expected to be already scaled by their alpha.
   */
  private static final BlendFunction OVER = new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA);

  private static final RenderPipeline PIPELINE = ScreenPasses.pipeline("pipeline/rainbow", "core/rainbow", "core/rainbow")
      .withBindGroupLayout(LAYOUT)
      .withColorTargetState(new ColorTargetState(OVER))
      .build();

  public static final ModShader SHADER = new ModShader(PIPELINE, "the rainbow", "rainbows will not be drawn", Library.LOGGER);
  public static final List<ModShader> SHADERS = List.of(SHADER);
  public static final RenderTimer RENDER_TIMER = new RenderTimer("Rainbow");

  @Nullable
  private static CompletableFuture<RainbowSpectrum> spectrum;
  @Nullable
  private static DynamicTexture texture;

  private RainbowRenderer() {
  }

  /**
   * Starts building the spectrum in the background, once.
   */
  public static void prepare() {
    // The future is kept even before it finishes, so later calls reuse it rather than starting
    // another build.
    if (spectrum == null)
      spectrum = CompletableFuture.supplyAsync(RainbowSpectrum::create);
  }

  public static boolean isAvailable() {
    return SHADER.isAvailable();
  }

  /**
   * Draws one frame of the arch. Nothing is drawn with a {@code strength} of zero or less, or while
   * the spectrum is still being built.
   *
   * @param viewMatrix the world render's view matrix
   */
  public static void render(float celestialAngle, float strength, float secondary, float skyLight, Matrix4f viewMatrix, float time, float seed, boolean blocky, boolean moonbow) {
    if (strength <= 0F || !isAvailable())
      return;
    // Calling prepare here means a render with no earlier prepare still starts the build; that
    // first frame then returns at the isDone check.
    prepare();
    final CompletableFuture<RainbowSpectrum> colors = spectrum;
    // Checking isDone keeps the render thread from waiting, so the join inside draw returns at
    // once on a completed future.
    if (!colors.isDone())
      return;
    RENDER_TIMER.begin();
    try {
      // The second callback is empty, and the timer is ended in finally so it closes even if
      // drawing throws.
      SHADER.run(() -> draw(colors.join(), celestialAngle, strength, secondary, skyLight, viewMatrix, time, seed, blocky, moonbow), () -> {});
    } finally {
      RENDER_TIMER.end();
    }
  }

  private static void draw(RainbowSpectrum colors, float celestialAngle, float strength, float secondary, float skyLight, Matrix4f viewMatrix, float time, float seed, boolean blocky, boolean moonbow) {
    final RainbowFrame frame = RainbowFrame.of(celestialAngle, strength, secondary, skyLight, LevelProjection.get(), viewMatrix, time, seed, blocky, moonbow);
    // The block is written before its buffer is fetched and bound, so the pass reads this frame's
    // values.
    BLOCK.write(frame);
    final GpuTextureView view = texture(colors).getTextureView();
    final GpuBuffer block = BLOCK.buffer();

    final RenderTarget screen = Minecraft.getInstance().gameRenderer.mainRenderTarget();
    ScreenPasses.draw(() -> "Dynamic Surroundings rainbow", screen.getColorTextureView(), Optional.empty(), PIPELINE, pass -> {
          pass.setUniform(INFO, block);
          // Linear filtering blends neighbouring spectrum texels, and clamp-to-edge repeats the
          // end colours for coordinates past either end.
          pass.setUniform(SPECTRUM_SAMPLER, view, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
        }
    );
  }

  /**
   * The spectrum's two rows - primary and secondary - uploaded once.
   */
  private static DynamicTexture texture(RainbowSpectrum colors) {
    // The texture is built from whichever spectrum the first call passes and kept afterwards, so
    // later calls ignore their argument.
    if (texture == null) {
      final NativeImage pixels = new NativeImage(RainbowSpectrum.SIZE, 2, false);
      writeRow(pixels, 0, colors.primary());
      writeRow(pixels, 1, colors.secondary());
      texture = new DynamicTexture(() -> "Dynamic Surroundings rainbow colors", pixels);
    }
    return texture;
  }

  /**
   * Writes a row of linear colours, stored gamma-encoded by a square root.
   */
  private static void writeRow(NativeImage pixels, int row, float[] rgb) {
    for (int i = 0; i < RainbowSpectrum.SIZE; i++) {
      final int r = channel(rgb[i * 3]);
      final int g = channel(rgb[i * 3 + 1]);
      final int b = channel(rgb[i * 3 + 2]);
      // setPixelABGR packs alpha in the top byte, then blue, green and red, so red sits in the low
      // byte, and alpha is always opaque.
      pixels.setPixelABGR(i, row, 0xFF000000 | (b << 16) | (g << 8) | r);
    }
  }

  static int channel(float linear) {
    // Negative input is floored to zero before the square root, and the clamp caps inputs above
    // one at 255; for example 0.25 gives 0.5, times 255 is 127.5, which rounds to 128.
    return Math.clamp(Math.round((float) Math.sqrt(Math.max(linear, 0F)) * 255F), 0, 255);
  }
}
