// Stand-in for the game's EntityModelSet: bakes a model layer into a fresh part tree. The stand-in knows the villager
// layer: a head wearing a hat, a body, arms and legs.
package net.minecraft.client.model.geom;

import java.util.Map;

public class EntityModelSet {

    public ModelPart bakeLayer(final ModelLayerLocation layer) {
        if (!layer.equals(ModelLayers.VILLAGER))
            throw new IllegalArgumentException("No model for location " + layer);
        final var hat = part(0, 0, 0, new ModelPart.Cube(-4.5F, -10.5F, -4.5F, 9, 11, 9, 32, 0));
        final var nose = part(0, -2, 0, new ModelPart.Cube(-1, -1, -6, 2, 4, 2, 24, 0));
        final var head = new ModelPart(0, 0, 0, new ModelPart.Cube[]{new ModelPart.Cube(-4, -10, -4, 8, 10, 8, 0, 0)}, Map.of("hat", hat, "nose", nose));
        final var body = part(0, 0, 0, new ModelPart.Cube(-4, 0, -3, 8, 12, 6, 16, 20));
        final var arms = part(0, 3, -1, new ModelPart.Cube(-8, -2, -2, 16, 4, 4, 40, 38));
        final var rightLeg = part(-2, 12, 0, new ModelPart.Cube(-2, 0, -2, 4, 12, 4, 0, 22));
        final var leftLeg = part(2, 12, 0, new ModelPart.Cube(-2, 0, -2, 4, 12, 4, 0, 22));
        return new ModelPart(0, 0, 0, new ModelPart.Cube[0],
                Map.of("head", head, "body", body, "arms", arms, "right_leg", rightLeg, "left_leg", leftLeg));
    }

    private static ModelPart part(final float x, final float y, final float z, final ModelPart.Cube cube) {
        return new ModelPart(x, y, z, new ModelPart.Cube[]{cube}, Map.of());
    }
}
