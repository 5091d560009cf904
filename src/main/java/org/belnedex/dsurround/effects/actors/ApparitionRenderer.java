package org.belnedex.dsurround.effects.actors;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.effects.MeshDraw;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.QuadWriter;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.lib.Library;

/// Draws apparitions as villager models in two draws. The first fills the depth buffer with the
/// figure's silhouette and writes no colour; the second redraws it translucent, testing depth but never
/// writing it, so only the nearest surface of the figure shows through.
public final class ApparitionRenderer {

   /// The villager base skin, its type texture and its profession texture.
   private static final String BASE_SAMPLER = "Sampler0";
   private static final String TYPE_SAMPLER = "Sampler1";
   private static final String PROFESSION_SAMPLER = "Sampler2";

   /// The ceiling on the figure's opacity; the pose's alpha scales it further.
   static final float OPACITY = 0.62F;
   /// How much the vertex normal's height brightens the figure above a floor of 0.7.
   private static final float SHADE = 0.3F;
   /// The drop from the feet to the model's origin, in blocks.
   private static final float MODEL_OFFSET = 1.501F;

   private static final BindGroupLayout SAMPLER_LAYOUT = BindGroupLayout.builder()
         .withUniform(BASE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
         .withUniform(TYPE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
         .withUniform(PROFESSION_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
         .build();

   /// No colour channels written; depth written by the first draw, only tested by the second.
   private static final ColorTargetState NO_COLOR = new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 0);
   /**
    * Both states use the same comparison, and it passes on equality. The colour draw of the same
    * quads therefore passes where the depth draw wrote that surface, and fails behind it.
    */
   private static final DepthStencilState WRITE_DEPTH = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
   private static final DepthStencilState TEST_DEPTH = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false);

   /// Depth alone: the silhouette into the depth buffer, no colour.
   private static final RenderPipeline DEPTH_PIPELINE = pipeline("pipeline/apparition_depth", true)
      .withColorTargetState(NO_COLOR)
      .withDepthStencilState(WRITE_DEPTH)
      .build();

   private static final RenderPipeline COLOR_PIPELINE = pipeline("pipeline/apparition", false)
      .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
      .withDepthStencilState(TEST_DEPTH)
      .build();

   public static final ModShader DEPTH = new ModShader(DEPTH_PIPELINE, "apparitions", "apparitions will not be drawn", Library.LOGGER);
   public static final ModShader COLOR = new ModShader(COLOR_PIPELINE, "apparitions", "apparitions will not be drawn", Library.LOGGER);

   public static final List<ModShader> SHADERS = List.of(DEPTH, COLOR);

   public static final RenderTimer RENDER_TIMER = new RenderTimer("Apparitions");

   /// One pair of draws per figure, indexed by the figure's position in the pose list.
   private static final List<MeshDraw[]> DRAWS = new ArrayList<>(1);
   private static final ModelWriter WRITER = new ModelWriter();

   private static @Nullable QuadWriter quads;
   private static @Nullable ModelPart model;
   /// The model set the baked tree was taken from; when the set changes, the tree is baked again.
   private static @Nullable EntityModelSet madeFrom;

   private ApparitionRenderer() {
   }

   private static RenderPipeline.Builder pipeline(final String location, final boolean depthOnly) {
      final var builder = RenderPipeline.builder()
         .withLocation(Constants.asId(location))
         .withVertexShader(Constants.asId("core/apparition"))
         .withFragmentShader(Constants.asId("core/apparition"))
         .withBindGroupLayout(BindGroupLayouts.GLOBALS)
         .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
         .withBindGroupLayout(BindGroupLayouts.PROJECTION)
         .withBindGroupLayout(BindGroupLayouts.FOG)
         .withBindGroupLayout(SAMPLER_LAYOUT)
         .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
         .withPrimitiveTopology(PrimitiveTopology.QUADS)
         .withCull(true);

      // The depth pipeline compiles the shader with DEPTH_ONLY defined.
      if (depthOnly) {
         builder.withShaderDefine("DEPTH_ONLY");
      }

      return builder;
   }

   /// Whether both shaders are usable.
   public static boolean isUsable() {
      return DEPTH.isUsable() && COLOR.isUsable();
   }

   public static void draw(final List<Apparition.Pose> poses, final Camera camera, final RenderTarget target) {
      if (poses.isEmpty() || !isUsable()) {
         return;
      }
      RENDER_TIMER.begin();
      RENDER_TIMER.count(poses.size());

      // Every figure is drawn inside the depth shader's run. The colour draw is wrapped again, per
      // figure, in the colour shader's run.
      DEPTH.run(() -> {
         for (int i = 0; i < poses.size(); i++) {
            draw(i, poses.get(i), camera, target);
         }
      }, () -> {});

      RENDER_TIMER.end();
   }

   private static void draw(final int index, final Apparition.Pose pose, final Camera camera, final RenderTarget target) {
      // Nothing to draw for a fully faded figure.
      if (pose.alpha() <= 0) {
         return;
      }

      // The quads come from one shared buffer that the next figure's write begins again. Both
      // draws of this figure must be issued before the loop moves on.
      final var written = write(pose, camera);
      // A figure that wrote no vertices gets no draw slot and issues no draw.
      if (written.vertexCount() == 0) {
         return;
      }

      while (DRAWS.size() <= index) {
         DRAWS.add(new MeshDraw[]{new MeshDraw("apparition depth"), new MeshDraw("apparitions")});
      }
      final var draws = DRAWS.get(index);

      final var textures = Minecraft.getInstance().getTextureManager();
      final var look = pose.look();
      final var base = textures.getTexture(ApparitionLook.BASE);
      final var typeTexture = textures.getTexture(look.type());
      // Without a profession the base texture fills the profession slot.
      final var professionTexture = look.profession() != null ? textures.getTexture(look.profession()) : base;

      final Consumer<RenderPass> bind = pass -> {
         pass.setUniform(BASE_SAMPLER, base.getTextureView(), base.getSampler());
         pass.setUniform(TYPE_SAMPLER, typeTexture.getTextureView(), typeTexture.getSampler());
         pass.setUniform(PROFESSION_SAMPLER, professionTexture.getTextureView(), professionTexture.getSampler());
      };

      // Both draws use the same written quads: depth first, then colour.
      draws[0].draw(written, DEPTH_PIPELINE, target, bind);
      COLOR.run(() -> draws[1].draw(written, COLOR_PIPELINE, target, bind), () -> {});
   }

   /// Writes the villager model, relative to the camera, as quads. The body is written with the hat
   /// hidden, then the hat alone, through the same root and head transforms.
   private static QuadWriter write(final Apparition.Pose pose, final Camera camera) {
      if (quads == null) {
         quads = new QuadWriter(QuadWriter.Format.POSITION_TEX_COLOR);
      }
      quads.begin(48);

      final var root = model();
      final var head = root.getChild("head");
      final var hat = head.getChild("hat");

      final var camPos = camera.position();
      final var fx = (float) (pose.x() - camPos.x);
      final var fy = (float) (pose.y() - camPos.y);
      final var fz = (float) (pose.z() - camPos.z);

      // Render frame: the camera offset, the body turned to its yaw, then the model's flip and its feet down.
      final var stack = new PoseStack();
      stack.translate(fx, fy, fz);
      // Flipping x and y together is a half turn about z.
      stack.rotateDegrees(Axis.YP, 180F - pose.bodyYaw());
      stack.scale(-1F, -1F, 1F);
      stack.translate(0F, -MODEL_OFFSET, 0F);

      // These angles are set on the one shared baked model. They stay there until the next pose
      // sets them.
      head.yRot = pose.headYaw() * Mth.DEG_TO_RAD;
      head.xRot = pose.headPitch() * Mth.DEG_TO_RAD;

      // The body pass always passes false for noType. Only the hat pass takes its noType flag from
      // the type's hat.
      final boolean noHat = !pose.look().typeHat();
      final boolean hasProfession = pose.look().profession() != null;

      // Hidden so root.render skips the hat. It must be made visible again before the hat pass, or
      // that pass writes nothing.
      hat.visible = false;
      WRITER.start(quads, fy, pose.alpha(), false, hasProfession);
      root.render(stack, WRITER, 0, OverlayTexture.NO_OVERLAY);

      hat.visible = true;
      WRITER.start(quads, fy, pose.alpha(), noHat, hasProfession);
      // hat.render applies only the hat's own transform, so the root and head transforms are
      // applied to the stack first. The stack is discarded afterwards, so no pop is needed.
      root.translateAndRotate(stack);
      head.translateAndRotate(stack);
      hat.render(stack, WRITER, 0, OverlayTexture.NO_OVERLAY);

      return quads;
   }

   private static ModelPart model() {
      final var models = Minecraft.getInstance().getEntityModels();
      // Compared by reference: any new model set instance triggers a fresh bake.
      if (model == null || madeFrom != models) {
         model = models.bakeLayer(ModelLayers.VILLAGER);
         madeFrom = models;
      }
      return model;
   }

   /// Turns the model's vertices into quads: position and uv are kept, and the colour carries the
   /// shade, the type and profession flags and the faded alpha.
   private static final class ModelWriter implements VertexConsumer {

      private QuadWriter out;
      private float feetY;
      private float alpha;
      private float noType;
      private float profession;

      void start(final QuadWriter out, final float feetY, final float alpha, final boolean noType, final boolean profession) {
         this.out = out;
         this.feetY = feetY;
         // A pose alpha of 0.5 yields 0.31.
         this.alpha = alpha * OPACITY;
         this.noType = noType ? 1F : 0F;
         this.profession = profession ? 1F : 0F;
      }

      public void addVertex(final float x, final float y, final float z, final int color, final float u, final float v, final int overlay, final int light, final float normalX, final float normalY, final float normalZ) {
         // Upward-facing surfaces are brightest, downward-facing ones fall to 0.7.
         final float shade = 0.7F + SHADE * (0.5F + 0.5F * normalY);

         // Both y and feetY are relative to the camera, so the fade is taken over height above the
         // feet.
         this.out.vertex(x, y, z, u, v, QuadWriter.color(shade, this.noType, this.profession, this.alpha * Apparition.fade(y - this.feetY)));
      }

      // Everything else is ignored; each vertex is committed once, above.
      public VertexConsumer addVertex(final float x, final float y, final float z) {
         return this;
      }

      public VertexConsumer setColor(final int red, final int green, final int blue, final int alpha) {
         return this;
      }

      @Override
      public VertexConsumer setColor(final int rgba) {
         return this;
      }

      @Override
      public VertexConsumer setUv(final float u, final float v) {
         return this;
      }

      public VertexConsumer setUv1(final int u, final int v) {
         return this;
      }

      public VertexConsumer setUv2(final int u, final int v) {
         return this;
      }

      public VertexConsumer setUv3(final float u, final float v) {
         return this;
      }

      public VertexConsumer setNormal(final float x, final float y, final float z) {
         return this;
      }

      public VertexConsumer setLineWidth(final float width) {
         return this;
      }
   }
}
