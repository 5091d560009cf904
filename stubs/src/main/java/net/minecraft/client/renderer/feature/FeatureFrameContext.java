// Stand-in for the game's FeatureFrameContext: what a feature renderer is handed as its frame ends; the stand-in's
// carries nothing.
package net.minecraft.client.renderer.feature;

public final class FeatureFrameContext {
}
