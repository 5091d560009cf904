package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface MixinLevelRendererAccessor {
	/**
	 * Read-only accessor that Mixin generates for the cullingFrustum field of LevelRenderer.
	 */
	@Accessor("cullingFrustum")
	Frustum dsurround$getCullingFrustum();
}
