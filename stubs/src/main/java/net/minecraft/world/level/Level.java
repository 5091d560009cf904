// Stand-in for the game's Level: blocks and fluids through loaded chunks, biomes, heightmaps, light, day and game
// time, weather, the entities in it; the keys of the dimensions, and the type of this one: the overworld.
package net.minecraft.world.level;

import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.EmptyLevelChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    /// The rain level above which it rains.
    private static final float RAINING = 0.2F;
    // Blocks are valid within this distance of the origin on x and z, as in the game.
    private static final int MAX_LEVEL_SIZE = 30_000_000;

    private final int minY;
    private final int height;
    private final int seaLevel;
    private long gameTime;
    private long dayTime;
    private boolean advanceTime = true;
    private float oRainLevel;
    private float rainLevel;
    private float oThunderLevel;
    private float thunderLevel;
    /// The placed blocks that give light: packed position to the light they give.
    // Read by the mod's worker threads as well as the game's.
    private final Map<Long, Integer> lightSources = new ConcurrentHashMap<>();

    protected Level(final int minY, final int height, final int seaLevel) {
        this.minY = minY;
        this.height = height;
        this.seaLevel = seaLevel;
    }

    public abstract ChunkSource getChunkSource();

    /**
     * Called by {@link #setBlock} after a block changed, with the state before and after.
     */
    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public abstract Holder<Biome> getBiome(BlockPos pos);

    public abstract RegistryAccess registryAccess();

    /// Plays a sound at a place for this client only.
    public abstract void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay);

    /// The entities but one whose boxes meet the area and that pass the test.
    public abstract List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate);

    @Override
    public int getMinY() {
        return this.minY;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public int getSeaLevel() {
        return this.seaLevel;
    }

    /**
     * Whether the position lies within the level's height and the level's horizontal limit.
     */
    public boolean isInValidBounds(final BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -MAX_LEVEL_SIZE && pos.getX() < MAX_LEVEL_SIZE
                && pos.getZ() >= -MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    /**
     * The chunk at the chunk coordinates; an empty, all-air chunk where none is loaded.
     */
    public LevelChunk getChunk(final int x, final int z) {
        final LevelChunk chunk = getChunkSource().getChunkNow(x, z);
        return chunk != null ? chunk : new EmptyLevelChunk(this, new ChunkPos(x, z));
    }

    public LevelChunk getChunkAt(final BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public boolean hasChunk(final int x, final int z) {
        return getChunkSource().getChunkNow(x, z) != null;
    }

    /// Whether the block's chunk is loaded.
    public boolean isLoaded(final BlockPos pos) {
        return hasChunkAt(pos);
    }

    public boolean hasChunkAt(final BlockPos pos) {
        return hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(final BlockPos pos) {
        return null;
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        if (!isInValidBounds(pos))
            return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        if (!isInValidBounds(pos))
            return Fluids.EMPTY.defaultFluidState();
        return getChunkAt(pos).getFluidState(pos);
    }

    /**
     * Places the state in a loaded chunk; false when the position is out of bounds, not loaded, or already holds
     * that state.
     */
    public boolean setBlock(final BlockPos pos, final BlockState state, final int flags) {
        if (!isInValidBounds(pos))
            return false;
        final LevelChunk chunk = getChunkSource().getChunkNow(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        if (chunk == null)
            return false;
        final BlockState old = chunk.setBlockState(pos, state);
        if (old == null)
            return false;
        if (state.getBlock().properties().lightEmission() > 0)
            this.lightSources.put(pos.asLong(), state.getBlock().properties().lightEmission());
        else
            this.lightSources.remove(pos.asLong());
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean setBlockAndUpdate(final BlockPos pos, final BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * One above the highest block in the column that the heightmap type counts; the level's bottom if none.
     */
    public int getHeight(final Heightmap.Types type, final int x, final int z) {
        return getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z)).getHeight(type, x, z) + 1;
    }

    /**
     * The light at a position, 0 to 15. Sky light is 15 where nothing that stops motion stands above the position, 0
     * under cover; block light is the most any light-giving block gives there, one less a block of distance along
     * the axes.
     */
    public int getBrightness(final LightLayer layer, final BlockPos pos) {
        if (layer == LightLayer.SKY)
            return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
        int light = 0;
        for (final var source : this.lightSources.entrySet()) {
            final BlockPos at = BlockPos.of(source.getKey());
            final int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            light = Math.max(light, source.getValue() - distance);
        }
        return light;
    }

    /// The stand-in's levels are all of the overworld's kind: open to the sky, as high as the level.
    public DimensionType dimensionType() {
        return new DimensionType(DimensionType.Skybox.OVERWORLD, false, this.height);
    }

    /**
     * What falls at a position: nothing while it doesn't rain or where something above stops it, else the biome's
     * rain or snow there.
     */
    public Biome.Precipitation getPrecipitationAt(final BlockPos pos) {
        if (getRainLevel(1.0F) <= RAINING || pos.getY() < getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()))
            return Biome.Precipitation.NONE;
        return getBiome(pos).value().getPrecipitationAt(pos, getSeaLevel());
    }

    public long getGameTime() {
        return this.gameTime;
    }

    public long getDayTime() {
        return this.dayTime;
    }

    public void setDayTime(final long dayTime) {
        this.dayTime = dayTime;
    }

    /** The time of the level's day clock: its day time. */
    public long getDefaultClockTime() {
        return this.dayTime;
    }

    /// Whether the day time moves on with the ticks (the `advance_time` game rule).
    public void setAdvanceTime(final boolean advanceTime) {
        this.advanceTime = advanceTime;
    }

    /**
     * Advances game time, and day time unless it is held, by one tick.
     */
    public void tickTime() {
        this.gameTime++;
        if (this.advanceTime)
            this.dayTime++;
    }

    public float getRainLevel(final float partialTick) {
        return Mth.lerp(partialTick, this.oRainLevel, this.rainLevel);
    }

    /**
     * Sets the rain level, clamped to 0..1, for this and the previous tick alike.
     */
    public void setRainLevel(final float level) {
        final float clamped = Mth.clamp(level, 0.0F, 1.0F);
        this.oRainLevel = clamped;
        this.rainLevel = clamped;
    }

    public float getThunderLevel(final float partialTick) {
        return Mth.lerp(partialTick, this.oThunderLevel, this.thunderLevel);
    }

    /**
     * Sets the thunder level, clamped to 0..1, for this and the previous tick alike.
     */
    public void setThunderLevel(final float level) {
        final float clamped = Mth.clamp(level, 0.0F, 1.0F);
        this.oThunderLevel = clamped;
        this.thunderLevel = clamped;
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > RAINING;
    }

    public boolean isThundering() {
        return getRainLevel(1.0F) > 0.9F && getThunderLevel(1.0F) > 0.9F;
    }
}
