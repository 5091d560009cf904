package org.belnedex.dsurround.mixins.core;

import net.minecraft.class_4604;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_761.class)
public interface MixinLevelRendererAccessor {
	/**
	 * Read-only accessor that Mixin generates for the field_27740 field of class_761.
	 */
	@Accessor("field_27740")
	class_4604 dsurround$getCullingFrustum();
}
