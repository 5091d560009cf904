package org.belnedex.dsurround.runtime.weather;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.runtime.audio.FixedFilter;
import org.belnedex.dsurround.tags.BlockEffectTags;

/**
 * The kind of surface rain lands on, and how to find it for a block.
 *
 * <p>Block tags from {@link BlockEffectTags} override the mapping. If none applies, the surface is
 * decided by the block's sound type.
 */
public enum RainSurface {

    /**
     * The fallback when no tag, listed sound type or step sound applies, such as stone. It has no
     * filter, and volume and pitch are 1 whether filtered or not.
     */
    HARD(1.0F, 1.0F, null, 1.0F, 1.0F),

    /**
     * Earth, grass, sand, sponge, snow, wool and anything else that soaks the rain up.
     */
    SOFT(0.4F, 0.75F, FixedFilter.lowPass(0.25F), 0.6F, 0.9F),

    LEAVES(1.6F, 1.3F, FixedFilter.highPass(0.5F), 1.5F, 1.15F),

    WOOD(1.0F, 0.8F, FixedFilter.bandPass(0.6F, 0.5F), 1.1F, 0.9F),

    METAL(1.6F, 1.5F, FixedFilter.highPass(0.3F), 1.6F, 1.25F),

    GLASS(1.3F, 1.6F, FixedFilter.highPass(0.15F), 1.5F, 1.3F),

    /**
     * Water with nothing to stand on.
     */
    WATER(0.7F, 1.3F, FixedFilter.lowPass(0.6F), 0.8F, 1.1F),

    /**
     * Lava, magma or a lit campfire.
     */
    HOT(0.6F, 1.7F, FixedFilter.highPass(0.3F), 0.8F, 1.4F);

    /**
     * Loudness and pitch of the rain on this surface.
     */
    private final float volume;
    private final float pitch;

    /**
     * Filter for the rain on this surface, or null for none, and the loudness and pitch used with it.
     */
    @Nullable
    private final FixedFilter filter;
    private final float filteredVolume;
    private final float filteredPitch;

    RainSurface(final float volume, final float pitch, @Nullable final FixedFilter filter, final float filteredVolume, final float filteredPitch) {
        this.volume = volume;
        this.pitch = pitch;
        this.filter = filter;
        this.filteredVolume = filteredVolume;
        this.filteredPitch = filteredPitch;
    }

    /**
     * The loudness for this surface, filtered or not.
     */
    public float volume(final boolean filtered) {
        return filtered ? this.filteredVolume : this.volume;
    }

    /**
     * The pitch for this surface, filtered or not.
     */
    public float pitch(final boolean filtered) {
        return filtered ? this.filteredPitch : this.pitch;
    }

    /**
     * The extra sound layer for this surface, or null if it has none.
     */
    @Nullable
    public Identifier layer() {
        // HARD, SOFT, WOOD and HOT have no extra layer.
        return switch (this) {
            case METAL -> StormSounds.RAIN_METAL;
            case GLASS -> StormSounds.RAIN_GLASS;
            case LEAVES -> StormSounds.RAIN_LEAVES;
            case WATER -> StormSounds.RAIN_WATER;
            default -> null;
        };
    }

    /**
     * The filter for this surface, or null to leave it unfiltered.
     */
    @Nullable
    public FixedFilter filter() {
        return this.filter;
    }

    /**
     * Reads the surface off the block at {@code pos}: HOT for lava, magma or a lit campfire, WATER for
     * water with nothing to stand on, otherwise by tag or sound type.
     */
    public static RainSurface of(final BlockGetter level, final BlockPos pos, final ITagLibrary tags) {
        // Heat is checked before water, and both before tags and sound type. A block that is hot
        // and also counts as water is HOT.
        final var state = level.getBlockState(pos);
        if (isHot(state, tags))
            return HOT;
        if (isWater(state, tags, level, pos))
            return WATER;
        return of(state, tags);
    }

    /**
     * The surface by tag or sound type, without the checks for heat and water.
     */
    static RainSurface of(final BlockState state, final ITagLibrary tags) {
        return sort(state, tags).surface();
    }

    /**
     * Describes the surface of a block and what decided it.
     */
    public static String describe(final BlockState state, final ITagLibrary tags) {
        if (isHot(state, tags))
            return "hot (lava, magma or a lit campfire)";
        // There is no level here, so the collision shape is read in an empty level at the origin.
        // A block whose shape depends on its surroundings may be described differently from what
        // of(level, pos, tags) returns.
        if (isWater(state, tags, EmptyBlockGetter.INSTANCE, BlockPos.ZERO))
            return "water (water with nothing to stand on)";
        final var sort = sort(state, tags);
        final var name = sort.surface().name().toLowerCase(Locale.ROOT);
        if (sort.tag() != null)
            return name + " (tag " + sort.tag().location() + ")";
        // Sound sets and step sounds never map to HARD. So a HARD result without a tag always came
        // from the default, and any other result without a tag came from the sound type or its
        // step sound.
        if (sort.surface() != HARD)
            return name + " (sound type " + soundTypeName(state.getSoundType()) + ")";
        return name + " (no tag or sound type says otherwise)";
    }

    /**
     * The field name of a game sound type, or the step sound of one the game doesn't define.
     */
    public static String soundTypeName(final SoundType sound) {
        final var name = GameSoundTypes.NAMES.get(sound);
        // Sound types not held in a public static field of SoundType are named by their step sound
        // instead.
        return name != null ? name : "mod's own, steps " + sound.getStepSound().location();
    }

    /**
     * Lava, a magma block or a lit campfire.
     */
    private static boolean isHot(final BlockState state, final ITagLibrary tags) {
        // The && binds tighter than ||, so LIT is read only from campfire blocks. Reading it from
        // a state without that property would throw.
        return tags.is(FluidTags.LAVA, state.getFluidState())
                || state.is(Blocks.MAGMA_BLOCK)
                || state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT);
    }

    /**
     * Water without a collision shape.
     */
    private static boolean isWater(final BlockState state, final ITagLibrary tags, final BlockGetter level, final BlockPos pos) {
        // Waterlogged blocks with a collision shape, such as slabs or stairs, are not water. They
        // go on to the tag and sound checks.
        return tags.is(FluidTags.WATER, state.getFluidState()) && state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * The first tag override that matches the block, otherwise the choice by sound type.
     */
    private static Sorted sort(final BlockState state, final ITagLibrary tags) {
        // The order of TAGS decides blocks carrying several override tags; the first match wins.
        for (final var candidate : TAGS)
            if (tags.is(candidate.tag(), state))
                return candidate;
        return bySound(state.getSoundType());
    }

    /**
     * The surface for a sound type alone.
     */
    static RainSurface of(final SoundType sound) {
        return bySound(sound).surface();
    }

    /**
     * The choice by sound type; a sound type the game doesn't define falls back on its step sound.
     */
    private static Sorted bySound(final SoundType sound) {
        final var mapped = bySoundType(sound);
        // Only sound types that are not SoundType fields fall back on their step sound. A game
        // sound type missing from every set stays HARD. The identity check against BY_DEFAULT
        // needs that instance to stay unique.
        if (mapped == BY_DEFAULT && !GameSoundTypes.NAMES.containsKey(sound))
            return GameSoundTypes.BY_STEP.getOrDefault(sound.getStepSound().location(), BY_DEFAULT);
        return mapped;
    }

    /**
     * The choice for one of the listed sound types, or the default.
     */
    private static Sorted bySoundType(final SoundType sound) {
        // A sound type listed in several sets takes the first set checked here.
        if (METAL_SOUNDS.contains(sound))
            return BY_SOUND_METAL;
        if (GLASS_SOUNDS.contains(sound))
            return BY_SOUND_GLASS;
        if (LEAVES_SOUNDS.contains(sound))
            return BY_SOUND_LEAVES;
        if (WOOD_SOUNDS.contains(sound))
            return BY_SOUND_WOOD;
        if (SOFT_SOUNDS.contains(sound))
            return BY_SOUND_SOFT;
        return BY_DEFAULT;
    }

    /**
     * Tag overrides, in the order they are checked.
     */
    private static final List<Sorted> TAGS = List.of(
            new Sorted(RainSurface.METAL, BlockEffectTags.RAIN_ON_METAL),
            new Sorted(RainSurface.GLASS, BlockEffectTags.RAIN_ON_GLASS),
            new Sorted(RainSurface.LEAVES, BlockEffectTags.RAIN_ON_LEAVES),
            new Sorted(RainSurface.WOOD, BlockEffectTags.RAIN_ON_WOOD),
            new Sorted(RainSurface.SOFT, BlockEffectTags.RAIN_ABSORBING));

    /**
     * Shared instances with no tag. bySound tells the default apart by identity, so BY_DEFAULT
     * must not be recreated.
     */
    private static final Sorted BY_SOUND_METAL = new Sorted(METAL, null);
    private static final Sorted BY_SOUND_GLASS = new Sorted(GLASS, null);
    private static final Sorted BY_SOUND_LEAVES = new Sorted(LEAVES, null);
    private static final Sorted BY_SOUND_WOOD = new Sorted(WOOD, null);
    private static final Sorted BY_SOUND_SOFT = new Sorted(SOFT, null);
    private static final Sorted BY_DEFAULT = new Sorted(HARD, null);

    /**
     * The game sound types taken for each surface.
     */
    private static final Set<SoundType> METAL_SOUNDS = Set.of(
            SoundType.METAL,
            SoundType.IRON,
            SoundType.ANVIL,
            SoundType.LANTERN,
            SoundType.NETHERITE_BLOCK,
            SoundType.CHAIN,
            SoundType.COPPER,
            SoundType.COPPER_BULB,
            SoundType.COPPER_GRATE,
            SoundType.COPPER_GOLEM_STATUE,
            SoundType.HEAVY_CORE,
            SoundType.VAULT,
            SoundType.TRIAL_SPAWNER,
            SoundType.SPAWNER);

    private static final Set<SoundType> GLASS_SOUNDS = Set.of(
            SoundType.GLASS,
            SoundType.AMETHYST,
            SoundType.AMETHYST_CLUSTER,
            SoundType.LARGE_AMETHYST_BUD,
            SoundType.MEDIUM_AMETHYST_BUD,
            SoundType.SMALL_AMETHYST_BUD);

    private static final Set<SoundType> WOOD_SOUNDS = Set.of(
            SoundType.WOOD,
            SoundType.NETHER_WOOD,
            SoundType.BAMBOO_WOOD,
            SoundType.CHERRY_WOOD,
            SoundType.LADDER,
            SoundType.SCAFFOLDING,
            SoundType.SHELF,
            SoundType.CHISELED_BOOKSHELF,
            SoundType.STEM,
            SoundType.HANGING_SIGN,
            SoundType.NETHER_WOOD_HANGING_SIGN,
            SoundType.CHERRY_WOOD_HANGING_SIGN,
            SoundType.BAMBOO_WOOD_HANGING_SIGN);

    private static final Set<SoundType> LEAVES_SOUNDS = Set.of(
            SoundType.AZALEA_LEAVES,
            SoundType.CHERRY_LEAVES,
            SoundType.POPLAR_LEAVES,
            SoundType.LEAF_LITTER,
            SoundType.BIG_DRIPLEAF,
            SoundType.LILY_PAD,
            SoundType.AZALEA,
            SoundType.FLOWERING_AZALEA);

    private static final Set<SoundType> SOFT_SOUNDS = Set.of(
            SoundType.GRASS,
            SoundType.WET_GRASS,
            SoundType.WOOL,
            SoundType.SNOW,
            SoundType.POWDER_SNOW,
            SoundType.SAND,
            SoundType.SUSPICIOUS_SAND,
            SoundType.GRAVEL,
            SoundType.SUSPICIOUS_GRAVEL,
            SoundType.MOSS,
            SoundType.MOSS_CARPET,
            SoundType.MUD,
            SoundType.ROOTED_DIRT,
            SoundType.SOUL_SAND,
            SoundType.SOUL_SOIL,
            SoundType.SPONGE,
            SoundType.WET_SPONGE,
            SoundType.STRAW_BED,
            SoundType.NYLIUM,
            SoundType.WART_BLOCK,
            SoundType.SCULK,
            SoundType.SLIME_BLOCK,
            SoundType.HONEY_BLOCK);

    /**
     * The field names of the game's own {@link SoundType}s, and the surface for each step sound
     * they use.
     */
    private static final class GameSoundTypes {
        /**
         * A holder class, so the reflection runs on first lookup, after the sound sets above
         * exist. Keys are compared by identity. When two fields hold the same instance, the first
         * field read keeps its name.
         */
        static final Map<SoundType, String> NAMES = new IdentityHashMap<>();
        static final Map<Identifier, Sorted> BY_STEP = new HashMap<>();

        static {
            /*
             * Step sounds used by sound types of different surfaces are ambiguous and left out.
             */
            final var disagreeing = new HashSet<Identifier>();

            // getFields returns public fields in no fixed order, so which name an aliased sound
            // type keeps is not fixed.
            for (final var field : SoundType.class.getFields()) {
                // field.get(null) only works on static fields.
                if (field.getType() != SoundType.class || !Modifier.isStatic(field.getModifiers()))
                    continue;
                try {
                    final var sound = (SoundType) field.get(null);
                    NAMES.putIfAbsent(sound, field.getName());

                    final var sorted = bySoundType(sound);
                    // Unmapped sound types add no step entry, so they never make a step sound
                    // ambiguous.
                    if (sorted != BY_DEFAULT) {
                        final var step = sound.getStepSound().location();
                        final var earlier = BY_STEP.putIfAbsent(step, sorted);
                        // The first surface seen for a step sound is kept; a later disagreement
                        // only marks it.
                        if (earlier != null && earlier.surface() != sorted.surface())
                            disagreeing.add(step);
                    }
                } catch (final IllegalAccessException ignored) {
                    /* A field that can't be read is skipped. */
                }
            }

            // Removed after the loop, so a later sound type agreeing with the first cannot add an
            // ambiguous step sound back.
            disagreeing.forEach(BY_STEP::remove);
        }
    }

    /**
     * A surface and the tag that chose it, if any.
     */
    private record Sorted(RainSurface surface, @Nullable TagKey<Block> tag) {
        @Nullable
        public TagKey<Block> tag() {
            return this.tag;
        }
    }
}
