package org.belnedex.dsurround.sound;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;

/**
 * Tag-driven Sound categories.
 */
public final class VolumeCategories {

    /**
     * rebuild() replaces this with an immutable copy; volatile so other threads see the new map.
     */
    private static volatile Map<Identifier, VolumeCategory> tagged = Map.of();

    private VolumeCategories() {
    }

    public static void rebuild(final Map<Identifier, VolumeCategory> sounds) {
        tagged = Map.copyOf(sounds);
    }

    /** Resolve by sound identifier: tag map first, then footstep detection. Null = ungrouped. */
    @Nullable
    public static VolumeCategory of(final SoundInstance sound) {
        // The tag map wins, so a tagged step sound keeps its tagged category.
        final VolumeCategory category = tagged.get(sound.getIdentifier());
        if (category != null) return category;
        return FootstepSounds.isStep(sound) ? VolumeCategory.FOOTSTEPS : null;
    }

    @Nullable
    public static VolumeCategory of(final Identifier id) {
        final VolumeCategory category = tagged.get(id);
        if (category != null) return category;

        return FootstepSounds.isStep(id) ? VolumeCategory.FOOTSTEPS : null;
    }

    /**
     * True when the sound's group is muted (0%). Ungrouped sounds are never silenced.
     */
    public static boolean isSilenced(final ISoundFactory factory, final Configuration.CategoryVolumes volumes) {
        // Only the tag map is consulted; sounds found only by footstep detection are never
        // silenced here.
        final VolumeCategory category = tagged.get(factory.soundEvent().location());
        return category != null && category.percent(volumes) == 0;
    }

    /**
     * Per-category volume multiplier (0..1). 1.0 (no change) for ungrouped sounds or when every
     * category is at 100%.
     */
    public static float scale(final SoundInstance sound, final Configuration.CategoryVolumes volumes) {
        // When all sliders are at 100 the lookup is skipped.
        if (volumes.footsteps == 100 && volumes.biomes == 100 && volumes.animals == 100 && volumes.blockAmbience == 100)
            return 1F;
        final VolumeCategory category = of(sound);
        // Percent to fraction, e.g. 40 gives 0.4.
        return category == null ? 1F : category.percent(volumes) / 100F;
    }
}
