/*
 * Decides during entity render-state extraction whether the vanilla fire overlay is shown. A
 * burning entity whose fire this mod draws gets a fire light added and no vanilla fire. Errors are
 * reported to a shared guard.
 */
package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.belnedex.dsurround.effects.entity.BurningEntities;
import org.belnedex.dsurround.effects.entity.BurningLight;
import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EntityRenderer.class)
public abstract class MixinEntityRenderer {
	// Suppresses the vanilla fire overlay for entities whose fire this mod draws itself.
	// On any failure the vanilla fire is kept.
	@WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;displayFireAnimation()Z"), require = 0)
	private boolean dsurround$vanillaFire(final Entity entity, final Operation<Boolean> burning, @Local(argsOnly = true) final float partialTick) {
		// An entity that is not burning returns false without any call into the mod's code.
		if (!burning.call(entity))
			return false;
		final boolean ours;
		try {
			ours = BurningEntities.drawsFireOf(entity.getId());
		} catch (final Throwable t) {
			MixinHelpers.VANILLA_FIRE_GUARD.failed(t);
			return true;
		}
		if (!ours)
			return true;
		try {
			// The light is added only for entities whose fire the mod draws. If adding it fails,
			// the vanilla fire stays hidden.
			BurningLight.add(entity, partialTick);
		} catch (final Throwable t) {
			MixinHelpers.VANILLA_FIRE_GUARD.failed(t);
		}
		return false;
	}
}
