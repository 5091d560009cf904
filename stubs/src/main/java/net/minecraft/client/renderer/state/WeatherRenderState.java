// Stand-in for the game's weather render state: what the frame's weather pass draws, prepared before it.
package net.minecraft.client.renderer.state;

public class WeatherRenderState {
    /// How strong the rain or snow is drawn, 0 to 1.
    public float intensity;
    /// The columns around the camera a sheet of rain or snow falls in.
    public int columns;
}
