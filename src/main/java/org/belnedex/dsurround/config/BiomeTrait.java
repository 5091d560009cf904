package org.belnedex.dsurround.config;

/// A trait of a biome that effects ask for, such as where dust storms blow.
public enum BiomeTrait {
    BADLANDS,
    COLD,
    DESERT,
    DRY,
    END,
    NETHER,
    SANDY,
    SNOWY,
    SWAMP,
    WASTELAND
}
