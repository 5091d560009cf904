package org.belnedex.dsurround.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

import org.belnedex.dsurround.Constants;

/// The mod's block tags: which blocks take part in which effect. The blocks of each are listed in
/// `data/dsurround/tags/block/<name>.json`.
public final class BlockEffectTags {

    /// Ground a dust devil forms over and takes its colour from.
    public static final TagKey<Block> DUST_SOURCES = of("dust_sources");
    /// Scraps a dust devil lifts off the surface.
    public static final TagKey<Block> DUST_DEVIL_DEBRIS = of("dust_devil_debris");
    /// Ground a snowspout forms over.
    public static final TagKey<Block> SNOWSPOUT_SOURCES = of("snowspout_sources");
    /// Bed blocks a waterspout tears up.
    public static final TagKey<Block> WATERSPOUT_DEBRIS = of("waterspout_debris");
    /// Ground wisps float over.
    public static final TagKey<Block> WISP_GROUNDS = of("wisp_grounds");
    /// Canopy blocks ground fog lies under, as under air.
    public static final TagKey<Block> FOG_CANOPY = of("fog_canopy");
    /// Windows that frost over in the cold.
    public static final TagKey<Block> FROSTED_WINDOWS = of("frosted_windows");
    /// Windows rain streaks down.
    public static final TagKey<Block> WINDOWS = of("windows");
    /// Blocks that are no roof over the space below.
    public static final TagKey<Block> NOT_ROOFS = of("not_roofs");
    /// Roofs that leave the space below outside.
    public static final TagKey<Block> OPEN_ROOFS = of("open_roofs");
    /// Surfaces that soak the rain up.
    public static final TagKey<Block> RAIN_ABSORBING = of("rain_absorbing");
    /// Surfaces rain sounds on as on glass, leaves, metal or wood.
    public static final TagKey<Block> RAIN_ON_GLASS = of("rain_on_glass");
    public static final TagKey<Block> RAIN_ON_LEAVES = of("rain_on_leaves");
    public static final TagKey<Block> RAIN_ON_METAL = of("rain_on_metal");
    public static final TagKey<Block> RAIN_ON_WOOD = of("rain_on_wood");
    /// Blocks that sound wet underfoot.
    public static final TagKey<Block> WATERY_STEP = of("watery_step");
    /// Floors whose boards squeak underfoot.
    public static final TagKey<Block> SQUEAKY_FLOORS = of("squeaky_floors");

    private BlockEffectTags() {
    }

    private static TagKey<Block> of(final String name) {
        return TagKey.create(Registries.BLOCK, Constants.asId(name));
    }
}
