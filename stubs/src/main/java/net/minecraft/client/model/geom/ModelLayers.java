// Stand-in for the game's ModelLayers: the model layers the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation VILLAGER = new ModelLayerLocation(Identifier.withDefaultNamespace("villager"), "main");

    private ModelLayers() {
    }
}
