package org.belnedex.dsurround.effects;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Holds the projection the level was drawn with, either handed over by the renderer or
 * rebuilt from the camera when nothing was handed over.
 */
public final class LevelProjection {

	/**
	 * Both matrices are reused on every call, and get() hands out PROJECTION itself, so a caller
	 * sees its contents change on the next capture or rebuild.
	 */
	private static final Matrix4f PROJECTION = new Matrix4f();
	private static final Matrix4f ROTATION = new Matrix4f();

	/** {@code false}: the projection is rebuilt from the camera, not taken from the frame. */
	private static boolean captured;

	private LevelProjection() {
	}

	/**
	 * Stores the projection the renderer used for the frame.
	 */
	public static void capture(Matrix4fc projection) {
		PROJECTION.set(projection);
		// Nothing in this class sets this back to false, so after the first capture get() always
		// returns the last captured matrix.
		captured = true;
	}

	/**
	 * The captured projection, or one rebuilt from the main camera if none was captured.
	 */
	public static Matrix4fc get() {
		if (!captured) {
			// The camera's view-rotation projection with its view rotation undone.
			final var camera = Minecraft.getInstance().gameRenderer.mainCamera();
			// The result is written straight into PROJECTION, and ROTATION is only scratch space
			// for the inverse.
			camera.getViewRotationProjectionMatrix(PROJECTION).mul(camera.getViewRotationMatrix(ROTATION).invert());
		}
		return PROJECTION;
	}
}
