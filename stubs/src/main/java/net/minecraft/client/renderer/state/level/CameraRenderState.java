// Stand-in for the game's CameraRenderState: the camera as a frame's submissions see it.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    /// The camera's position in the level.
    public Vec3 pos = Vec3.ZERO;
    /// The way the camera faces.
    public Quaternionf orientation = new Quaternionf();
}
