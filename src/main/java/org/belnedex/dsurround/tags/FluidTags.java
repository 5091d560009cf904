package org.belnedex.dsurround.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

import org.belnedex.dsurround.Constants;

/// The mod's fluid tags, listed in `data/dsurround/tags/fluid/<name>.json`.
public final class FluidTags {

    /// Fluids whose open surface carries shore waves and waterspouts.
    public static final TagKey<Fluid> WATER_RIPPLES = TagKey.create(Registries.FLUID, Constants.asId("water_ripples"));

    private FluidTags() {
    }
}
