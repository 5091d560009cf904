package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1297;
import net.minecraft.class_898;

import org.belnedex.dsurround.effects.entity.BurningEntities;
import org.belnedex.dsurround.effects.entity.BurningLight;
import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_898.class)
public abstract class MixinEntityRenderDispatcher {
	// Suppresses the vanilla fire overlay for entities whose fire this mod draws itself.
	// On any failure the vanilla fire is kept.
	@WrapOperation(method = "method_3954", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5862()Z"), require = 0)
	private boolean dsurround$vanillaFire(final class_1297 entity, final Operation<Boolean> burning, @Local(argsOnly = true, ordinal = 1) final float partialTick) {
		// An entity that is not burning keeps the original false result, with no lookup.
		if (!burning.call(entity))
			return false;
		final boolean ours;
		try {
			ours = BurningEntities.drawsFireOf(entity.method_5628());
		} catch (final Throwable t) {
			MixinHelpers.VANILLA_FIRE_GUARD.failed(t);
			// If the lookup fails, returning true keeps the vanilla fire.
			return true;
		}
		if (!ours)
			return true;
		try {
			BurningLight.add(entity, partialTick);
		} catch (final Throwable t) {
			MixinHelpers.VANILLA_FIRE_GUARD.failed(t);
		}
		// Once this mod draws the fire, the vanilla overlay is dropped even if adding the light
		// failed.
		return false;
	}
}
