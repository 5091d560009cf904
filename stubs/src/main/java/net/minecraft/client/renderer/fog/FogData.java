// Stand-in for the game's FogData: the distances, in blocks, at which a frame's fog starts and ends.
package net.minecraft.client.renderer.fog;

public class FogData {
    /// Where the fog of the surroundings starts and ends.
    public float environmentalStart;
    public float environmentalEnd;
    /// Where the terrain drawn ends.
    public float renderDistanceEnd;
    /// Where the sky and the clouds are fogged out.
    public float skyEnd;
    public float cloudEnd;
}
