package org.belnedex.dsurround.runtime.oracle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/// Facts of the current level; asked only while the player is in one.
public interface ILevelOracle {

    ClientLevel level();

    int seaLevel();

    Holder<Biome> biomeHolder(BlockPos pos);

    /// Where the sun stands, in degrees: 0 overhead at noon, 90 at sunset, 180 at midnight, 270 at sunrise.
    float currentCelestialAngle();

    /// How much of the moon is lit, from 1 at full moon to 0 at new moon.
    float currentMoonSize();
}
