// Stand-in for the game's CloudRenderer: vanilla's clouds, a fixed pattern of 12-block cells drifting over the cloud
// range, two faces a covered cell in view (one when fast), drawn as one pass.
package net.minecraft.client.renderer;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CloudRenderer {

    private static final int CELL = 12;
    private static final int THICKNESS = 4;
    /// Blocks the clouds drift along x per tick.
    private static final double DRIFT = 0.03;

    /// Draws the clouds of the frame at `height`, in `color`, around the camera.
    public void render(final int color, final CloudStatus status, final float height, final Vec3 camera, final Frustum frustum, final long gameTime,
            final float partialTick) {
        if (status == CloudStatus.OFF)
            return;
        final int quads = prepare(status, height, camera, frustum, gameTime + partialTick);
        draw(quads);
    }

    /// The faces of the covered cells within the cloud range that the camera sees.
    private static int prepare(final CloudStatus status, final float height, final Vec3 camera, final Frustum frustum, final double time) {
        final int range = Minecraft.getInstance().options.cloudRange().get() * 16 / CELL;
        final double drift = time * DRIFT;
        final int cellX = Mth.floor((camera.x + drift) / CELL);
        final int cellZ = Mth.floor(camera.z / CELL);
        final int faces = status == CloudStatus.FANCY ? 2 : 1;
        int quads = 0;
        for (int dx = -range; dx <= range; dx++)
            for (int dz = -range; dz <= range; dz++) {
                final double x = (cellX + dx) * CELL - drift;
                final double z = (cellZ + dz) * CELL;
                if (Math.floorMod((cellX + dx) * 31 + (cellZ + dz) * 17, 5) < 2
                        && frustum.isVisible(new AABB(x, height, z, x + CELL, height + THICKNESS, z + CELL)))
                    quads += faces;
            }
        return quads;
    }

    void draw(final int quads) {
        LevelRenderer.draw("Clouds", RenderPipelines.CLOUDS, 4 * quads);
    }
}
