package org.belnedex.dsurround.effects.precipitation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.runtime.weather.DustStorms;
import org.belnedex.dsurround.runtime.weather.Roofs;

/**
 * The columns of the current level as the falling drops see them: where they land, what falls there, whether a
 * roof covers a spot, its light and the colour of its dust. Read from the field's step thread.
 */
public final class LevelColumns implements IColumnSource {

    private final ISeasonalInformation seasons;
    private final IBiomeLibrary biomeLibrary;
    private final ITagLibrary tagLibrary;
    private final Configuration.WeatherOptions options;

    @Nullable
    private volatile ClientLevel level;

    public LevelColumns(final ISeasonalInformation seasons, final IBiomeLibrary biomeLibrary, final ITagLibrary tagLibrary,
                        final Configuration.WeatherOptions options) {
        this.seasons = seasons;
        this.biomeLibrary = biomeLibrary;
        this.tagLibrary = tagLibrary;
        this.options = options;
    }

    /** The level the columns are read from; null lets it go. */
    public void setLevel(@Nullable final ClientLevel level) {
        this.level = level;
    }

    @Override
    public int groundHeight(final int x, final int z) {
        final ClientLevel level = this.level;
        return level == null ? Integer.MIN_VALUE : level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
    }

    @Override
    public PrecipitationKind precipitation(final int x, final int y, final int z) {
        final ClientLevel level = this.level;
        if (level == null)
            return PrecipitationKind.NONE;
        final BlockPos pos = new BlockPos(x, y, z);
        return switch (this.seasons.getPrecipitationAt(pos)) {
            case RAIN -> PrecipitationKind.RAIN;
            case SNOW -> PrecipitationKind.SNOW;
            // Dust blows only where nothing else falls, in a dusty biome, with dust storms on.
            case NONE -> DustStorms.enabled(this.options)
                    && DustStorms.isDusty(Biome.Precipitation.NONE, level.getBiome(pos).value(), this.biomeLibrary)
                    ? PrecipitationKind.DUST : PrecipitationKind.NONE;
        };
    }

    /** Whether a roof lies over the position, below the column's top. */
    boolean covered(final int x, final int y, final int z) {
        final ClientLevel level = this.level;
        if (level == null)
            return false;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int above = y + 1; above < groundHeight(x, z); above++)
            if (Roofs.isRoof(level, pos.set(x, above, z), level.getBlockState(pos), this.tagLibrary))
                return true;
        return false;
    }

    /** Whether the block at the position stops a drop. */
    boolean solid(final int x, final int y, final int z) {
        final ClientLevel level = this.level;
        if (level == null)
            return false;
        final BlockPos pos = new BlockPos(x, y, z);
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** The packed light coordinates at the position. */
    int light(final int x, final int y, final int z) {
        final ClientLevel level = this.level;
        return level == null ? 0 : LightCoordsUtil.getLightCoords(level, new BlockPos(x, y, z));
    }

    /** The colour of the dust blowing at the column's ground. */
    int dustColor(final int x, final int z) {
        final ClientLevel level = this.level;
        return level == null ? DustStorms.SAND_COLOR
                : DustStorms.dustColor(level.getBiome(new BlockPos(x, groundHeight(x, z), z)).value(), this.biomeLibrary);
    }
}
