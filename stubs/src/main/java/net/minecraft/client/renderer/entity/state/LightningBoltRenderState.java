// Stand-in for the game's LightningBoltRenderState: what a frame draws of a lightning bolt.
package net.minecraft.client.renderer.entity.state;

public class LightningBoltRenderState extends EntityRenderState {
    /// The seed of the bolt's jagged shape.
    public long seed;
}
