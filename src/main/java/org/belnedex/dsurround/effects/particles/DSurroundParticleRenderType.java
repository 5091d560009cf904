/*
 * Builds render types for particle sheets: each one, when its method_18130 runs with the
 * tesselator, may call PointLights.draw first, then sets depth writes, binds texture slot 0 to
 * class_1059.field_17898, enables blending and starts a buffer on the tesselator in one shared
 * draw mode and vertex format. The three soft sheets come from softSheet, which also passes its
 * distance to SoftParticles.begin, while the firefly type is written out by hand. Both paths use
 * translucentBlend for translucent blending.
 */
package org.belnedex.dsurround.effects.particles;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1059;
import net.minecraft.class_1060;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3999;

import org.jetbrains.annotations.NotNull;

public class DSurroundParticleRenderType {
   /**
    * Mist blends translucently and skips point lights, while both flame sheets blend additively
    * and draw lights first.
    */
   public static final class_3999 PARTICLE_SHEET_MIST = softSheet(
         "PARTICLE_SHEET_MIST",
         0.4F,
         false,
         false
   );
   public static final class_3999 PARTICLE_SHEET_FLAME = softSheet(
         "PARTICLE_SHEET_FLAME",
         0.3F,
         true,
         true
   );
   public static final class_3999 PARTICLE_SHEET_EYE_FLAME = softSheet(
         "PARTICLE_SHEET_EYE_FLAME",
         0.02F,
         true,
         true
   );
   /**
    * Render type for firefly particles
    */
   public static final class_3999 PARTICLE_SHEET_FIREFLY = new class_3999() {
      public class_287 method_18130(class_289 tesselator, @NotNull class_1060 textureManager) {
         PointLights.draw(tesselator);
         // Depth writes follow class_310.method_29611() directly, with no soft-particle step.
         RenderSystem.depthMask(class_310.method_29611());
         RenderSystem.setShaderTexture(0, class_1059.field_17898);
         RenderSystem.enableBlend();
         DSurroundParticleRenderType.translucentBlend();
         return tesselator.method_60827(class_293.class_5596.field_27382, class_290.field_1584);
      }

      @Override
      public String toString() {
         return "PARTICLE_SHEET_FIREFLY";
      }
   };

   /**
    * Uses separate alpha factors when class_310.method_29611() is true, otherwise the default
    * blend function.
    */
   static void translucentBlend() {
      if (class_310.method_29611())
         RenderSystem.blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA, GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
      else
         RenderSystem.defaultBlendFunc();
   }

   private static class_3999 softSheet(
         final String name,
         final float softDistance,
         final boolean additive,
         final boolean drawsLights
   ) {
      return new class_3999() {
         public class_287 method_18130(class_289 tesselator, @NotNull class_1060 textureManager) {
            if (drawsLights) {
               PointLights.draw(tesselator);
            }

            RenderSystem.depthMask(false);
            RenderSystem.setShaderTexture(0, class_1059.field_17898);
            RenderSystem.enableBlend();
            if (additive) {
               RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            } else {
               DSurroundParticleRenderType.translucentBlend();
            }

            // Depth writes were turned off above and come back on only when both calls return
            // true; begin is the left operand, so it always runs.
            if (SoftParticles.begin(softDistance) && class_310.method_29611()) {
               RenderSystem.depthMask(true);
            }

            return tesselator.method_60827(class_293.class_5596.field_27382, class_290.field_1584);
         }

         @Override
         public String toString() {
            // Reports the name given to softSheet.
            return name;
         }
      };
   }

}
