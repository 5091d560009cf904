// Stand-in for the game's ClientLevel: the one small flat level the stand-in client plays in, an overworld of one biome
// (plains unless set otherwise), with the entities the host spawned in it; the rain's splashes and sound around the
// camera each tick; fireflies at firefly bushes near the player at night; the particles asked for, made in the particle
// engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelEventHandler;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    // Chunks MIN_CHUNK..MAX_CHUNK on x and z are loaded: 128 x 128 blocks around the origin.
    public static final int MIN_CHUNK = -4;
    public static final int MAX_CHUNK = 3;

    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    private static final int SEA_LEVEL = 63;
    // The flat layers: bedrock at the bottom, stone, three of dirt, grass at sea level, air above.
    private static final int STONE_TOP = 59;
    private static final int DIRT_TOP = 62;
    // How far around the camera, across and up or down, rain splashes and sounds.
    private static final int RAIN_RADIUS = 10;

    // The animate tick's tries a tick, how far across and up or down it looks, the night it sees fireflies in (day
    // times) and the chance of one a firefly bush it finds.
    private static final int ANIMATE_TRIES = 1000;
    private static final int ANIMATE_REACH = 8;
    private static final int ANIMATE_HEIGHT = 4;
    private static final long NIGHT_START = 13000L;
    private static final long NIGHT_END = 23000L;
    private static final int FIREFLY_CHANCE = 5;

    private static final RegistryAccess REGISTRIES = new RegistryAccess(Map.of(Registries.BIOME, Biomes.REGISTRY));

    /// The world seed of the stand-in level, fixed so that every run plans the same.
    private static final long SEED = 0x5EED_0F_F1A7L;

    private final ChunkSource chunkSource;
    private final RandomSource random = RandomSource.create();
    private final BiomeManager biomeManager = new BiomeManager(SEED);
    private final LevelEventHandler levelEventHandler = new LevelEventHandler();
    private final List<Entity> entities = new ArrayList<>();
    private Holder<Biome> biome = Biomes.REGISTRY.get(Biomes.PLAINS).orElseThrow();
    private final RandomSource rainRandom = RandomSource.create();
    private int rainSoundTime;

    public ClientLevel() {
        super(MIN_Y, HEIGHT, SEA_LEVEL);
        final List<LevelChunk> chunks = new ArrayList<>();
        for (int x = MIN_CHUNK; x <= MAX_CHUNK; x++)
            for (int z = MIN_CHUNK; z <= MAX_CHUNK; z++)
                chunks.add(flatChunk(new ChunkPos(x, z)));
        this.chunkSource = new ChunkSource(chunks);
    }

    @Override
    public ChunkSource getChunkSource() {
        return this.chunkSource;
    }

    /// Adds an entity the server sent, here one the host spawned.
    public void addEntity(final Entity entity) {
        this.entities.add(entity);
    }

    /// Ticks the entities in the level and drops those taken out.
    public void tickEntities() {
        for (final var entity : List.copyOf(this.entities))
            entity.tick();
        this.entities.removeIf(Entity::isRemoved);
    }

    @Nullable
    public Entity getEntity(final int id) {
        for (final var entity : this.entities)
            if (entity.getId() == id)
                return entity;
        return null;
    }

    @Override
    public List<Entity> getEntities(@Nullable final Entity except, final AABB area, final Predicate<? super Entity> predicate) {
        final List<Entity> found = new ArrayList<>();
        for (final var entity : this.entities)
            if (entity != except && entity.getBoundingBox().intersects(area) && predicate.test(entity))
                found.add(entity);
        return found;
    }

    public ResourceKey<Level> dimension() {
        return Level.OVERWORLD;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public BiomeManager getBiomeManager() {
        return this.biomeManager;
    }

    /// Makes a vanilla particle of the kind there, moving at the speed given, through the particle engine.
    public void addParticle(final ParticleOptions options, final double x, final double y, final double z, final double xd, final double yd, final double zd) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xd, yd, zd);
    }

    /// The entities of the class in the box.
    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /// The entities of the class in the box that pass the test: the player and the entities the host spawned.
    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB box, final Predicate<? super T> test) {
        final List<Entity> all = new ArrayList<>(this.entities);
        final var player = Minecraft.getInstance().player;
        if (player != null && player.level() == this)
            all.add(player);
        final List<T> found = new ArrayList<>();
        for (final var entity : all)
            if (type.isInstance(entity) && box.contains(entity.position()) && test.test(type.cast(entity)))
                found.add(type.cast(entity));
        return found;
    }

    @Override
    public RegistryAccess registryAccess() {
        return REGISTRIES;
    }

    @Override
    public Holder<Biome> getBiome(final BlockPos pos) {
        return this.biome;
    }

    /**
     * The biome at a position given in quarts (4 blocks a quart).
     */
    public Holder<Biome> getNoiseBiome(final int quartX, final int quartY, final int quartZ) {
        return getBiome(new BlockPos(quartX << 2, quartY << 2, quartZ << 2));
    }

    /**
     * Makes the biome the whole level's.
     */
    public void setBiome(final Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public void playLocalSound(final double x, final double y, final double z, final SoundEvent sound, final SoundSource source, final float volume,
            final float pitch, final boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(), x, y, z));
    }

    /// The rain's tick around the camera: drops land on random columns near it where rain falls, each a splash (smoke
    /// on hot blocks and lava), more in heavier rain; now and then the rain sounds at one of them, muffled above a
    /// camera under cover.
    public void tickRain(final Camera camera, final ParticleStatus status) {
        final float rain = getRainLevel(1.0F);
        if (rain <= 0.0F || status == ParticleStatus.MINIMAL)
            return;
        final int drops = (int) (100.0F * rain * rain) / (status == ParticleStatus.DECREASED ? 2 : 1);
        final BlockPos eye = BlockPos.containing(camera.position());
        BlockPos soundSpot = null;
        int spots = 0;
        for (int i = 0; i < drops; i++) {
            final int x = eye.getX() + this.rainRandom.nextInt(2 * RAIN_RADIUS + 1) - RAIN_RADIUS;
            final int z = eye.getZ() + this.rainRandom.nextInt(2 * RAIN_RADIUS + 1) - RAIN_RADIUS;
            final BlockPos top = new BlockPos(x, getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            if (top.getY() <= getMinY() || Math.abs(top.getY() - eye.getY()) > RAIN_RADIUS || getPrecipitationAt(top) != Biome.Precipitation.RAIN)
                continue;
            final BlockPos landed = top.below();
            // Each landing is as likely as the others to be the one heard.
            if (this.rainRandom.nextInt(++spots) == 0)
                soundSpot = landed;
            final double splashX = x + this.rainRandom.nextDouble();
            final double splashZ = z + this.rainRandom.nextDouble();
            final BlockState state = getBlockState(landed);
            final var fluid = getFluidState(landed);
            final double height = Math.max(state.getCollisionShape(this, landed).max(Direction.Axis.Y, splashX - x, splashZ - z),
                    fluid.getHeight(this, landed));
            final boolean hot = fluid.is(FluidTags.LAVA) || state.is(Blocks.MAGMA_BLOCK) || CampfireBlock.isLitCampfire(state);
            addParticle(hot ? ParticleTypes.SMOKE : ParticleTypes.RAIN, splashX, landed.getY() + (height > 0.0 ? height : 1.0), splashZ, 0.0, 0.0, 0.0);
        }
        if (soundSpot != null && this.rainRandom.nextInt(3) < this.rainSoundTime++) {
            this.rainSoundTime = 0;
            final boolean above = soundSpot.getY() > eye.getY() + 1 && getHeight(Heightmap.Types.MOTION_BLOCKING, eye.getX(), eye.getZ()) > eye.getY();
            playLocalSound(soundSpot, above ? SoundEvents.WEATHER_RAIN_ABOVE : SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, above ? 0.1F : 0.2F,
                    above ? 0.5F : 1.0F, false);
        }
    }

    /// The level's look around a spot each tick: blocks picked at random within ANIMATE_REACH across and
    /// ANIMATE_HEIGHT up or down; a firefly bush among them sends out a firefly now and then while it is night.
    public void animateTick(final BlockPos around) {
        final long time = getDayTime() % 24000L;
        if (time < NIGHT_START || time > NIGHT_END)
            return;
        for (int i = 0; i < ANIMATE_TRIES; i++) {
            final BlockPos pos = around.offset(this.random.nextInt(2 * ANIMATE_REACH + 1) - ANIMATE_REACH,
                    this.random.nextInt(2 * ANIMATE_HEIGHT + 1) - ANIMATE_HEIGHT, this.random.nextInt(2 * ANIMATE_REACH + 1) - ANIMATE_REACH);
            if (getBlockState(pos).is(Blocks.FIREFLY_BUSH) && this.random.nextInt(FIREFLY_CHANCE) == 0)
                addParticle(ParticleTypes.FIREFLY, pos.getX() + this.random.nextDouble() * 3.0 - 1.0, pos.getY() + this.random.nextDouble() * 2.0,
                        pos.getZ() + this.random.nextDouble() * 3.0 - 1.0, 0.0, 0.0, 0.0);
        }
    }

    /// Plays a sound at the middle of a block for this client only.
    public void playLocalSound(final BlockPos pos, final SoundEvent sound, final SoundSource source, final float volume, final float pitch,
            final boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    /// Starts a song at the jukebox there, as the level event of a jukebox does.
    public void playJukeboxSong(final BlockPos pos, final SoundEvent song) {
        this.levelEventHandler.playJukeboxSong(song, pos);
    }

    /**
     * Every block change made through setBlock ends in this call.
     */
    @Override
    public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags) {
        // A changed block changes the light of its section.
        for (final var layer : LightLayer.values())
            onSectionLightUpdated(layer, SectionPos.of(pos));
    }

    /**
     * Called by the client's light engine once it has updated a section's light.
     */
    public void onSectionLightUpdated(final LightLayer layer, final SectionPos pos) {
    }

    /**
     * Called by the client for each chunk once it has arrived.
     */
    public void onChunkLoaded(final ChunkPos pos) {
    }

    private LevelChunk flatChunk(final ChunkPos pos) {
        final LevelChunk chunk = new LevelChunk(this, pos);
        final LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            final int bottom = SectionPos.sectionToBlockCoord(getSectionYFromSectionIndex(index));
            final LevelChunkSection section = new LevelChunkSection(layer(bottom));
            for (int y = 0; y < LevelChunkSection.SECTION_SIZE; y++) {
                final BlockState state = layer(bottom + y);
                if (state == layer(bottom))
                    continue;
                for (int x = 0; x < LevelChunkSection.SECTION_SIZE; x++)
                    for (int z = 0; z < LevelChunkSection.SECTION_SIZE; z++)
                        section.setBlockState(x, y, z, state);
            }
            sections[index] = section;
        }
        return chunk;
    }

    private BlockState layer(final int y) {
        if (y == getMinY())
            return Blocks.BEDROCK.defaultBlockState();
        if (y <= STONE_TOP)
            return Blocks.STONE.defaultBlockState();
        if (y <= DIRT_TOP)
            return Blocks.DIRT.defaultBlockState();
        if (y == SEA_LEVEL)
            return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
