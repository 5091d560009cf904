package org.belnedex.dsurround.effects.precipitation;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.List;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.util.Mth;

import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.effects.particles.SoftParticles;
import org.belnedex.dsurround.lib.Library;

/**
 * The render pipelines precipitation draws with, the {@link ModShader} handles that tell
 * whether each of them can be used (and what is shown instead when one can't), and the
 * render timers of the precipitation passes.
 */
@SuppressWarnings("SpellCheckingInspection")
public final class PrecipitationShaders {

	/** The distance over which dust fades out near the world; the CPU and GPU dust
	 * pipelines compile in the same value so their fades line up. */
	static final float DUST_SOFT_DISTANCE = 1.5F;

    /**
     * Holds only constants and the pipeline builders, so it is never instantiated.
     */
    private PrecipitationShaders() {
    }

    /** Whether the feature can draw at all: the particle rain and snow shader is usable. */
    public static boolean isAvailable() {
	    //noinspection DataFlowIssue
	    return DROPS.isUsable();
    }

	// Depth is tested but never written.
	private static final DepthStencilState TEST_ONLY = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false);

	// Darkens what lies underneath by the source alpha without adding any colour.
	private static final BlendFunction DARKEN = new BlendFunction(BlendFactor.ZERO, BlendFactor.ONE_MINUS_SRC_ALPHA);

	// The pipelines for quads built on the CPU.
	private static final RenderPipeline DROPS_PIPELINE = drops(
			"pipeline/precipitation")
		.withDepthStencilState(TEST_ONLY)
		.build();
	private static final RenderPipeline DUST_PIPELINE = dust(
			"pipeline/precipitation_dust")
		.withDepthStencilState(TEST_ONLY)
		.build();
	private static final RenderPipeline DAMP_SPOTS_PIPELINE = dampSpots(
			"pipeline/damp_spot")
		.withColorTargetState(new ColorTargetState(DARKEN))
		.withDepthStencilState(TEST_ONLY)
		.build();

	/**
	 * Only this shader decides isAvailable; every other one has a fallback named in its message.
	 */
	public static final ModShader DROPS = new ModShader(DROPS_PIPELINE,
			"particle rain and snow",
			"vanilla's rain and snow will be drawn instead",
			Library.LOGGER);
	public static final ModShader DUST = new ModShader(DUST_PIPELINE,
			"soft dust",
			"dust will be drawn without it",
			Library.LOGGER);
	public static final ModShader DAMP_SPOTS = new ModShader(DAMP_SPOTS_PIPELINE,
			"damp spots",
			"rain will not leave damp spots",
			Library.LOGGER);

	// The uniforms the GPU drops read their info and their records from.
	static final String DROP_INFO = "DropInfo";
	/**
	 * The same names build the layouts and are the uniform names the record buffers are bound to
	 * when drawing.
	 */
	static final String DROP_RECORDS = "Drops";

	/**
	 * Must stay above GPU_DROPS_PIPELINE: static fields are set in textual order, and gpuDrops
	 * would otherwise read a null layout. RGBA32_FLOAT is 4 floats a texel, matching
	 * TexelBatches.FLOATS_A_TEXEL.
	 */
	private static final BindGroupLayout GPU_DROPS_LAYOUT = BindGroupLayout.builder()
			.withUniform(DROP_INFO, UniformType.UNIFORM_BUFFER)
			.withUniform(DROP_RECORDS, UniformType.TEXEL_BUFFER, GpuFormat.RGBA32_FLOAT)
			.build();

	// Rain, snow and dust whose quads are built by the vertex shader from their records.
	private static final RenderPipeline GPU_DROPS_PIPELINE = gpuDrops(
			"pipeline/precipitation_gpu")
		.withDepthStencilState(TEST_ONLY)
		.build();

	// The same with the soft-depth layout and the dust's soft distance compiled in.
	private static final RenderPipeline GPU_DUST_PIPELINE = gpuDrops(
			"pipeline/precipitation_gpu_dust")
		.withShaderDefine("SOFT_DISTANCE", DUST_SOFT_DISTANCE)
		.withBindGroupLayout(SoftParticles.SOFT_DEPTH_LAYOUT)
		.withDepthStencilState(TEST_ONLY)
		.build();

	/**
	 * When this is unusable the same drops are built on the CPU and drawn with DROPS or DUST.
	 */
	public static final ModShader GPU_DROPS = new ModShader(GPU_DROPS_PIPELINE,
			"rain, snow and dust built on the GPU",
			"their quads will be built on the CPU",
			Library.LOGGER);
	public static final ModShader GPU_DUST = new ModShader(GPU_DUST_PIPELINE,
			"soft dust built on the GPU",
			"dust built on the GPU will be drawn without it",
			Library.LOGGER);

	// The uniforms the GPU marks (snow flecks, window streaks, damp spots) read their info and their records from.
	static final String MARK_INFO  = "MarkInfo";
	static final String MARK_RECORDS = "Marks";
	/**
	 * Must stay above both marks pipelines for the same static-order reason as GPU_DROPS_LAYOUT.
	 */
	private static final BindGroupLayout GPU_MARKS_LAYOUT = BindGroupLayout.builder()
			.withUniform(MARK_INFO, UniformType.UNIFORM_BUFFER)
			.withUniform(MARK_RECORDS, UniformType.TEXEL_BUFFER, GpuFormat.RGBA32_FLOAT)
			.build();
	/**
	 * gpuMarks sets no sampler layout and no blend, so each marks pipeline must add both itself.
	 */
	private static final RenderPipeline GPU_MARKS_PIPELINE = gpuMarks(
			"pipeline/precipitation_marks",
			"core/precipitation"
		)
		.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
		.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
		.withDepthStencilState(TEST_ONLY)
		.build();
	/**
	 * Spots sample only Sampler0 and darken what lies underneath, like the CPU damp spots.
	 */
	private static final RenderPipeline GPU_SPOTS_PIPELINE = gpuMarks(
			"pipeline/precipitation_marks_spots",
			"core/damp_spot"
		)
		.withShaderDefine("SPOTS")
		.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
		.withColorTargetState(new ColorTargetState(DARKEN))
		.withDepthStencilState(TEST_ONLY)
		.build();

	public static final ModShader GPU_MARKS = new ModShader(GPU_MARKS_PIPELINE,
			"snow flecks and window streaks built on the GPU",
			"they will be built on the CPU",
			Library.LOGGER);
	public static final ModShader GPU_SPOTS = new ModShader(GPU_SPOTS_PIPELINE,
			"damp spots built on the GPU",
			"they will be built on the CPU",
			Library.LOGGER);

	/** Every precipitation shader. */
	public static final List<ModShader> SHADERS =
		List.of(DROPS, DUST, DAMP_SPOTS, GPU_DROPS, GPU_DUST, GPU_MARKS, GPU_SPOTS);

	// The precipitation timer and its children.
	public static final RenderTimer RENDER_TIMER       = new RenderTimer( "Precipitation");
	public static final RenderTimer WAIT_TIMER         = new RenderTimer("- Waiting for Quads");
	public static final RenderTimer DAMP_SPOTS_TIMER   = new RenderTimer("- Damp Spots");
	public static final RenderTimer DROPS_TIMER        = new RenderTimer("- Drops");
	public static final RenderTimer STREAKS_TIMER      = new RenderTimer("- Window Streaks");
	public static final RenderTimer GPU_DROPS_TIMER    = new RenderTimer("- Drops on the GPU");
	public static final RenderTimer GPU_DUST_TIMER     = new RenderTimer("- Dust on the GPU");

	// Particle quads built on the CPU, drawn translucent without culling.
	private static RenderPipeline.Builder drops(String path) {
		// Particle vertices are read from binding 0. Colour and depth targets are set by each
		// caller, not here.
		return RenderPipeline.builder()
			.withLocation(Constants.asId(path))
			.withVertexShader(Constants.asId("core/precipitation"))
			.withFragmentShader(Constants.asId("core/precipitation"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
			.withBindGroupLayout(BindGroupLayouts.PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.FOG)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
			.withVertexBinding(0, DefaultVertexFormat.PARTICLE)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withCull(false);
	}

	// Drops built by the vertex shader from their records; the numbers the shader
	// builds them with are compiled in as defines.
	private static RenderPipeline.Builder gpuDrops(String path) {
		// No vertex binding: the vertex shader builds every corner from the record buffer and the
		// index count alone.
		final var result = RenderPipeline.builder()
			.withLocation(Constants.asId(path))
			.withVertexShader(Constants.asId(
					"core/precipitation_gpu"))
			.withFragmentShader(Constants.asId(
					"core/precipitation"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
			.withBindGroupLayout(BindGroupLayouts.PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.FOG)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
			.withBindGroupLayout(GPU_DROPS_LAYOUT)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withCull(false);

		// The KIND values must match the kind each record carries. MAX_FLAKES equals the one in
		// gpuMarks. THIN_FROM_SHARE is 1/3 as a float.
		return result
			.withShaderDefine("MAX_FLAKES", 64)
			// The kinds a record can be.
			.withShaderDefine("KIND_RAIN", 0.0F)
			.withShaderDefine("KIND_SNOW", 1.0F)
			.withShaderDefine("KIND_DUST", 2.0F)
			// Dust.
			.withShaderDefine("DUST_FADE", 20.0F)
			.withShaderDefine("DUST_COVER_TICKS", 30.0F)
			.withShaderDefine("DUST_MIN_HALF_SIZE", 0.5F)
			.withShaderDefine("DUST_HALF_SIZE_RANGE", 0.6F)
			.withShaderDefine("DUST_ALPHA", 0.22F)
			.withShaderDefine("DUST_PALENESS", 0.25F)
			// The dust's fade near the eye.
			.withShaderDefine("DUST_NEAR_HIDDEN", 2.0F)
			.withShaderDefine("DUST_NEAR_FADE", 1.5F)
			// Fade-in ticks of rain and snow.
			.withShaderDefine("RAIN_FADE_IN", 3.0F)
			.withShaderDefine("SNOW_FADE_IN", 15.0F)
			// Cover ticks of rain and snow.
			.withShaderDefine("RAIN_COVER_TICKS", 8.0F)
			.withShaderDefine("SNOW_COVER_TICKS", 40.0F)
			// Thinning.
			.withShaderDefine("THIN_FROM_SHARE", 0.33333334F)
			.withShaderDefine("THIN_KEEP_AT_EDGE", 0.2F)
			.withShaderDefine("THIN_FADE", 0.1F)
			.withShaderDefine("EDGE_FADE", 2.0F)
			.withShaderDefine("NO_TEXTURE", -1.0F)
			// Snow.
			.withShaderDefine("SNOW_MIN_HALF_SIZE", 0.05F)
			.withShaderDefine("SNOW_HALF_SIZE_RANGE", 0.07F)
			.withShaderDefine("SNOW_ALPHA", 0.9F)
			// Rain.
			.withShaderDefine("RAIN_MIN_LENGTH", 0.35F)
			.withShaderDefine("RAIN_LENGTH_RANGE", 0.65F)
			.withShaderDefine("RAIN_MIN_HALF_WIDTH", 0.015F)
			.withShaderDefine("RAIN_HALF_WIDTH_RANGE", 0.015F)
			.withShaderDefine("RAIN_MIN_ALPHA", 0.25F)
			.withShaderDefine("RAIN_ALPHA_RANGE", 0.25F);
	}

	// Snow flecks, window streaks and damp spots built by the vertex shader from their
	// records, with the given fragment shader.
	private static RenderPipeline.Builder gpuMarks(String path, String shader) {

		final var result = RenderPipeline.builder()
			.withLocation(Constants.asId(path))
			.withVertexShader(Constants.asId("core/precipitation_marks"))
			.withFragmentShader(Constants.asId(shader))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
			.withBindGroupLayout(BindGroupLayouts.PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.FOG)
			.withBindGroupLayout(GPU_MARKS_LAYOUT)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withCull(false);

		// MARK_STREAKS comes from GpuMarks.Kind so that Java and shader agree. The FACE values
		// mirror SnowFlecks.FACE_*, and WHOLE_SHARE and MELTED_SIZE repeat SnowFlecks, so any
		// change must be made in both places.
		return result
			.withShaderDefine("MAX_FLAKES", 64)
			.withShaderDefine("MARK_STREAKS", (float) GpuMarks.Kind.STREAKS.id)
			// The faces a fleck can sit on; the top is 0.
			.withShaderDefine("FACE_WEST", 1.0F)
			.withShaderDefine("FACE_EAST", 2.0F)
			.withShaderDefine("FACE_NORTH", 3.0F)
			.withShaderDefine("FACE_SOUTH", 4.0F)
			.withShaderDefine("NO_TEXTURE", -1.0F)
			.withShaderDefine("SQRT_OF_TWO", Mth.SQRT_OF_TWO)
			// Snow flecks, with the same numbers as SnowFlecks.
			.withShaderDefine("SNOW_MIN_HALF_SIZE", 0.05F)
			.withShaderDefine("SNOW_HALF_SIZE_RANGE", 0.07F)
			.withShaderDefine("SNOW_ALPHA", 0.9F)
			.withShaderDefine("WHOLE_SHARE", 0.4F)
			.withShaderDefine("MELTED_SIZE", 0.5F)
			// Window streaks.
			.withShaderDefine("STREAK_FADE_IN", 3.0F)
			.withShaderDefine("STREAK_FADE_OUT", 10.0F)
			.withShaderDefine("STREAK_BEAD_MIN_HALF_SIZE", 0.018F)
			.withShaderDefine("STREAK_BEAD_HALF_SIZE_RANGE", 0.017F)
			.withShaderDefine("STREAK_BEAD_ALPHA", 0.6F)
			.withShaderDefine("STREAK_TRAIL_WIDTH", 0.45F)
			.withShaderDefine("STREAK_TRAIL_ALPHA", 0.5F)
			// Damp spots.
			.withShaderDefine("PEAK_DARKNESS", 0.35F)
			.withShaderDefine("DARKEN_TICKS", 2.0F);
	}

	// The CPU particle pipeline with the soft-depth layout and the dust's soft distance.
	private static RenderPipeline.Builder dust(String path) {
		// SOFT_DISTANCE is the same constant that GPU_DUST_PIPELINE compiles in, so CPU and GPU
		// dust fade alike.
		return drops(path)
			.withShaderDefine("SOFT_DISTANCE", DUST_SOFT_DISTANCE)
			.withBindGroupLayout(SoftParticles.SOFT_DEPTH_LAYOUT);
	}

	// Damp spot quads built on the CPU.
	private static RenderPipeline.Builder dampSpots(String path) {
		// Positions, texture and colour only; no lightmap sampler, so only SAMPLER0 is bound.
		return RenderPipeline.builder()
			.withLocation(Constants.asId(path))
			.withVertexShader(Constants.asId("core/damp_spot"))
			.withFragmentShader(Constants.asId("core/damp_spot"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
			.withBindGroupLayout(BindGroupLayouts.PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.FOG)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withCull(false);
	}
}
