package org.belnedex.dsurround.runtime.oracle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

import org.belnedex.dsurround.lib.GameUtils;

/// Reads the client's current level. The sun turns once a day, linearly with the day time; the moon goes through
/// eight phases, one a day, full at phase 0 and new at phase 4.
public final class LevelOracle implements ILevelOracle {

    private static final long DAY_LENGTH = 24000L;
    /// The day time of noon, when the sun stands overhead.
    private static final long NOON = 6000L;
    private static final int MOON_PHASES = 8;

    @Override
    public ClientLevel level() {
        return GameUtils.getWorld().orElseThrow(() -> new IllegalStateException("Not in a level"));
    }

    @Override
    public int seaLevel() {
        return level().getSeaLevel();
    }

    @Override
    public Holder<Biome> biomeHolder(final BlockPos pos) {
        return level().getBiome(pos);
    }

    @Override
    public float currentCelestialAngle() {
        return Math.floorMod(level().getDayTime() - NOON, DAY_LENGTH) * 360.0F / DAY_LENGTH;
    }

    @Override
    public float currentMoonSize() {
        final long phase = Math.floorMod(Math.floorDiv(level().getDayTime(), DAY_LENGTH), MOON_PHASES);
        return Math.abs(phase - MOON_PHASES / 2) / (MOON_PHASES / 2.0F);
    }
}
