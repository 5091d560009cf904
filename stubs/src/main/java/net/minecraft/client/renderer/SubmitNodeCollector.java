// Stand-in for the game's SubmitNodeCollector: takes the geometry renderers submit for a frame; here custom geometry and
// text in the level (a quad a glyph), written and drawn render type by render type once everything is submitted.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SubmitNodeCollector {

    /// Writes a submission's vertices once the frame draws it.
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    private record Submit(PoseStack.Pose pose, RenderType type, CustomGeometryRenderer renderer) {
    }

    private final List<Submit> submits = new ArrayList<>();

    /// Keeps the geometry with a copy of the stack's current transform, to be written when drawn.
    public void submitCustomGeometry(final PoseStack poseStack, final RenderType renderType, final CustomGeometryRenderer renderer) {
        final var last = poseStack.last();
        this.submits.add(new Submit(new PoseStack.Pose(new Matrix4f(last.pose()), new Matrix3f(last.normal())), renderType, renderer));
    }

    /// Text at `x`, `y` in font pixels of the stack's transform: a quad a glyph, 6 pixels wide and a line high.
    public void submitText(final PoseStack poseStack, final float x, final float y, final FormattedCharSequence text, final boolean dropShadow,
            final Font.DisplayMode displayMode, final int light, final int color, final int backgroundColor, final int outlineColor) {
        final int glyphs = text.text().getString().codePointCount(0, text.text().getString().length());
        submitCustomGeometry(poseStack, RenderTypes.text(), (pose, consumer) -> {
            for (int i = 0; i < glyphs; i++) {
                final float left = x + i * 6.0F;
                consumer.addVertex(pose.pose(), left, y, 0.0F).setColor(color);
                consumer.addVertex(pose.pose(), left, y + 9.0F, 0.0F).setColor(color);
                consumer.addVertex(pose.pose(), left + 6.0F, y + 9.0F, 0.0F).setColor(color);
                consumer.addVertex(pose.pose(), left + 6.0F, y, 0.0F).setColor(color);
            }
        });
    }

    /// Writes what was submitted and draws each render type's vertices as one pass named `name`.
    void draw(final String name) {
        final Map<RenderType, Integer> vertices = new LinkedHashMap<>();
        for (final var submit : this.submits) {
            final var counter = new VertexCounter();
            submit.renderer().render(submit.pose(), counter);
            vertices.merge(submit.type(), counter.vertices, Integer::sum);
        }
        this.submits.clear();
        vertices.forEach((type, count) -> LevelRenderer.draw(name, type.pipeline(), count));
    }

    /// Counts the vertices written; the stand-in device draws counts, not contents.
    private static final class VertexCounter implements VertexConsumer {
        private int vertices;

        @Override
        public void addVertex(final float x, final float y, final float z, final int color, final float u, final float v, final int overlay,
                final int light, final float normalX, final float normalY, final float normalZ) {
            this.vertices++;
        }

        @Override
        public VertexConsumer addVertex(final float x, final float y, final float z) {
            this.vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(final int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(final float u, final float v) {
            return this;
        }
    }
}
