package org.belnedex.dsurround.effects.frost;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.lib.Library;

/**
 * Draws the window frost as a single translucent pass through the
 * {@code window_frost} shader.
 */
public final class FrostRenderer {
	/**
	 * Pipeline settings common to every frost pass. The frost pass builds on this by adding the
	 * depth layout and depth state.
	 */
	private FrostRenderer() {
	}

	/**
	 * The shared part of the frost pipeline: shaders, fade distance, bind
	 * groups, vertex format and blending.
	 */
	private static RenderPipeline.Builder pipeline(final String location) {
		return RenderPipeline.builder()
				.withLocation(Constants.asId(location))
				.withVertexShader(Constants.asId("core/window_frost"))
				.withFragmentShader(Constants.asId("core/window_frost"))
				.withShaderDefine("FADE_DISTANCE", 32f)
				.withBindGroupLayout(BindGroupLayouts.GLOBALS)
				.withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
				.withBindGroupLayout(BindGroupLayouts.PROJECTION)
				.withBindGroupLayout(BindGroupLayouts.FOG)
				.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
				.withVertexBinding(0, DefaultVertexFormat.PARTICLE)
				.withPrimitiveTopology(PrimitiveTopology.QUADS)
				.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
				.withCull(false);
	}

	/**
	 * The uniform name here is the same string as DEPTH_SAMPLER. Keep the two in step.
	 */
	private static final BindGroupLayout DEPTH_COPY_LAYOUT = BindGroupLayout.builder()
			.withUniform("DepthSampler", UniformType.COMBINED_IMAGE_SAMPLER)
			.build();

	/**
	 * The depth test always passes and depth is never written; the depth buffer
	 * is read through the {@code DepthSampler} uniform instead.
	 */
	public static final ModShader SHADER = new ModShader(
			pipeline("pipeline/window_frost")
					.withBindGroupLayout(DEPTH_COPY_LAYOUT)
					.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
					.build(),
			"window frost",
			"windows will not frost",
			Library.LOGGER);

	public static final List<ModShader> SHADERS = List.of(SHADER);

	public static boolean isAvailable() {
		return SHADER.isUsable();
	}

	public static final RenderTimer RENDER_TIMER = new RenderTimer("Window Frost");

	public static final String DEPTH_SAMPLER = "DepthSampler";

	/**
	 * Size of the cells a non-uniform face is split into.
	 */
	static final float CELL = 0.25f;

	/**
	 * Blocks covered by one repeat of the frost texture.
	 */
	static final float TEXTURE_BLOCKS = 4f;

	/**
	 * Weights used by grown(). EDGE_AHEAD scales the distance from the bottom edge, so 1 block up
	 * counts as 0.6 and frost reaches further from the bottom.
	 */
	static final float EDGE_AHEAD = 0.6f;
	static final float MIDDLE_BEHIND = 0.6f;
	static final float BOTTOM_NEARER = 0.6f;

	/**
	 * Faces shown less than this are too faint to be worth drawing.
	 */
	static final float MIN_SHOWN = 0.01f;

	// Tint of the frost.
	static final float RED = 0.88f;
	static final float GREEN = 0.94f;
	static final float BLUE = 1.0f;

	/**
	 * With shown >= 1, grown() clamps to 1 at every point, so a single quad loses nothing.
	 */
	static boolean isUniform(final FrostFace face) {
		return face.shown >= 1f;
	}

	/**
	 * Opacity of the frost at a point on the face: thicker toward the edges,
	 * thinner in the middle while the face is still growing.
	 */
	static float grown(final FrostFace face, final double u, final float v) {
		// For example, with shown 0.5: at an edge (edgeness 1), 0.5 * 1.6 = 0.8. Two or more
		// blocks in (edgeness 0), 0.5 - 0.6 * 0.5 = 0.2.
		final float across = (float) Math.min(u - face.edgeU0, face.edgeU1 - u);
		final float edge = Math.min(across, Math.min((v - face.edgeV0) * EDGE_AHEAD, face.edgeV1 - v));
		// Edgeness is 1 on an edge and falls to 0 once the point is half a texture repeat (2
		// blocks) in.
		final float edgeness = 1f - Mth.clamp(edge / (TEXTURE_BLOCKS * 0.5f), 0f, 1f);
		return Mth.clamp(face.shown * (1f + MIDDLE_BEHIND * edgeness) - BOTTOM_NEARER * (1f - edgeness) * (1f - face.shown), 0f, 1f);
	}

	/**
	 * Returns the number of faces drawn. The 32-block range matches the shader's FADE_DISTANCE, so
	 * faces are dropped only where they have already faded out.
	 */
	public static int build(final FrostField field, final QuadWriter quads, final Camera camera) {
		final Vec3 cam = camera.position();
		final float range = FrostField.RANGE;
		final float rangeSq = range * range;

		quads.begin(64);

		// A one-slot array, because the lambda cannot update a local int.
		final int[] drawn = { 0 };
		field.forEachFace(face -> {
			if (face.shown < MIN_SHOWN)
				return;

			// Distance is measured to the block centre and compared squared, which avoids a square
			// root per face.
			final double dx = face.x + 0.5 - cam.x;
			final double dy = face.y + 0.5 - cam.y;
			final double dz = face.z + 0.5 - cam.z;
			if (dx * dx + dy * dy + dz * dz > rangeSq)
				return;

			drawFace(quads, face, cam.x, cam.y, cam.z);
			drawn[0]++;
		});

		return drawn[0];
	}

	/**
	 * A uniform face gets a single quad; any other face is split into cells so
	 * the opacity can vary across it.
	 */
	private static void drawFace(final QuadWriter quads, final FrostFace face, final double camX, final double camY, final double camZ) {
		final boolean uniform = isUniform(face);
		// The span is split evenly, not into exact CELL steps. A width of 0.6 gives ceil(2.4) = 3
		// cells of 0.2. The max keeps a zero-width face at one cell.
		final int cellsU = uniform ? 1 : Math.max(1, Mth.ceil((float) (face.u1 - face.u0) / CELL));
		final int cellsV = uniform ? 1 : Math.max(1, Mth.ceil((face.v1 - face.v0) / CELL));
		final double stepU = (face.u1 - face.u0) / cellsU;
		final float stepV = (face.v1 - face.v0) / cellsV;

		// A face whose normal lies on the Z axis spans X, so u is an x coordinate; otherwise u is
		// a z coordinate.
		final boolean alongX = face.side.getAxis() == Direction.Axis.Z;
		// World-space texture coordinates, tied to the block grid. The origin
		// rounds down rather than truncating, so cell ownership is stable for
		// negative coordinates too.
		final int blockU = alongX ? face.x : face.z;
		// For blockU = -5: floor(-1.25) = -2, so the origin is -8 and the block starts 3/4 of the
		// way through a repeat.
		final float originU = TEXTURE_BLOCKS * Mth.floor(blockU / TEXTURE_BLOCKS);
		final float originV = TEXTURE_BLOCKS * Mth.floor(face.y / TEXTURE_BLOCKS);
		final int planeBlock = alongX ? face.z : face.x;
		// Depends only on the plane and side, so the offset is the same every frame. The +4 gives
		// V a different salt from U for the same side.
		final float offsetU = shift(planeBlock, face.side.get2DDataValue());
		final float offsetV = shift(planeBlock, face.side.get2DDataValue() + 4);

		for (int j = 0; j < cellsV; j++) {
			final float va = face.v0 + j * stepV;
			final float vb = va + stepV;
			for (int i = 0; i < cellsU; i++) {
				final double ua = face.u0 + i * stepU;
				final double ub = ua + stepU;
				// The four corners go around the cell in order, as QUADS topology expects. Culling
				// is off, so the winding does not hide either side.
				corner(quads, face, alongX, ua, va, originU, originV, offsetU, offsetV, camX, camY, camZ);
				corner(quads, face, alongX, ub, va, originU, originV, offsetU, offsetV, camX, camY, camZ);
				corner(quads, face, alongX, ub, vb, originU, originV, offsetU, offsetV, camX, camY, camZ);
				corner(quads, face, alongX, ua, vb, originU, originV, offsetU, offsetV, camX, camY, camZ);
			}
		}
	}

	private static void corner(final QuadWriter quads, final FrostFace face, final boolean alongX,
							   final double u, final float v,
							   final float originU, final float originV, final float offsetU, final float offsetV,
							   final double camX, final double camY, final double camZ) {
		// The subtraction is done in double before the cast, so precision holds far from the world
		// origin.
		final float x = (float) ((alongX ? u : face.plane) - camX);
		final float y = (float) (v - camY);
		final float z = (float) ((alongX ? face.plane : u) - camZ);
		final float texU = (float) (u - originU) / TEXTURE_BLOCKS + offsetU;
		// texV falls as v rises, so higher world points sit nearer the top of the texture.
		final float texV = (originV - v) / TEXTURE_BLOCKS + offsetV;
		// Opacity is computed per corner and interpolated across the cell. This is why non-uniform
		// faces are split.
		quads.vertex(x, y, z, texU, texV, QuadWriter.color(RED, GREEN, BLUE, grown(face, u, v)), face.light);
	}

	/**
	 * Each wall samples a different stretch of the pattern, or along a column of
	 * panes every wall would show the identical frost.
	 */
	private static float shift(final int plane, final int salt) {
		long h = plane * 0x9E3779B97F4A7C15L ^ salt * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 29;
		h *= 0xBF58476D1CE4E5B9L;
		h ^= h >>> 32;
		// Keeps the low 16 bits, giving a value in [0, 1) in steps of 1/65536.
		return (h & 0xFFFF) / 65536f;
	}
}
