package org.belnedex.dsurround.mixins.core;

import net.minecraft.class_11531;
import net.minecraft.class_11532;
import net.minecraft.class_12137;

import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks window frost into chunk section group drawing: a depth copy before one group draws and the frost render
 * after another group has drawn. {@code WINDOW_FROST_GUARD} wraps each call.
 */
@Mixin(class_11532.class)
public class MixinChunkSectionsToRender {
    /** Copies depth before the translucent terrain is drawn. */
    @Inject(method = "method_72170", at = @At("HEAD"), require = 0)
    private void dsurround$frostDepthBeforeTranslucent(class_11531 key, class_12137 mesh, CallbackInfo ci) {
        // With require = 0, these hooks are simply not applied if method_72170 is not found. The
        // keys are compared by reference. Only field_61023 triggers the copy, and it runs at HEAD,
        // so the depth is taken before that group draws.
        if (key == class_11531.field_61023)
            MixinHelpers.WINDOW_FROST_GUARD.run(() -> MixinHelpers.windowFrost().copyDepthBeforeTranslucent());
    }

    /** Renders the frost once the translucent terrain has been drawn. */
    @Inject(method = "method_72170", at = @At("RETURN"), require = 0)
    private void dsurround$frostAfterTranslucentTerrain(class_11531 key, class_12137 mesh, CallbackInfo ci) {
        // This uses a different key from the HEAD hook, so the frost renders after the field_61024
        // group has drawn, not after the group whose depth was copied.
        if (key == class_11531.field_61024)
            MixinHelpers.WINDOW_FROST_GUARD.run(() -> MixinHelpers.windowFrost().renderAfterTranslucentTerrain());
    }
}
