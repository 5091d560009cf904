package org.belnedex.dsurround.sound;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.Configuration;

/**
 * Accent & footstep detection. The set of step sounds is built from the tagged sounds plus
 * the step sounds of every block state.
 */
public final class FootstepSounds {

    // Entity step sounds (e.g., "entity.cow.step_ice") are recognized by the shape of their path.
    private static final Pattern ENTITY_STEP = Pattern.compile("entity\\..+\\.step(_[a-z0-9_]+)?");

    /**
     * rebuild() replaces this with an immutable copy; volatile so other threads see the new set
     * without locking.
     */
    private static volatile Set<Identifier> steps = Set.of();
    // Sound instances explicitly marked as footsteps; consulted by isStep(SoundInstance).
    private static final Set<SoundInstance> ACCENTS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private FootstepSounds() {
    }

    /** Rebuilds the step set from the tagged sounds and all block state step sounds. */
    public static void rebuild(final Collection<Identifier> tagged) {
        // Tagged sounds seed the set; block states sharing a step sound collapse into one entry.
        final HashSet<Identifier> found = new HashSet<>(tagged);
        for (final Block block : BuiltInRegistries.BLOCK) {
            for (final BlockState state : block.getStateDefinition().getPossibleStates())
                found.add(state.getSoundType().getStepSound().location());
        }
        // Published only after it is fully built, so readers never see a partial set.
        steps = Set.copyOf(found);
    }

    /** Register a footstep accent so isStep(SoundInstance) classifies it. */
    public static void markStep(final SoundInstance instance) {
        // Held by weak reference, so a marked instance drops out once nothing else refers to it.
        ACCENTS.add(instance);
    }

    public static boolean isStep(final SoundInstance instance) {
        // A marked instance counts as a step even when its identifier is not in the step set.
        return ACCENTS.contains(instance) || isStep(instance.getIdentifier());
    }

    public static boolean isStep(final Identifier id) {
        return isStep(id, steps);
    }

    /* package */
    static boolean isStep(final Identifier id, final Set<Identifier> steps) {
        // Only the path is tested, so any namespace matches; "entity.cow.step" and
        // "entity.cow.step_ice" match, "entity.cow.stepper" does not.
        return steps.contains(id) || ENTITY_STEP.matcher(id.getPath()).matches();
    }

    /* package */
    static Set<Identifier> steps() {
        return steps;
    }

    /** True if footsteps are audible at all (the user hasn't muted the Footsteps slider). */
    public static boolean audible(final Configuration.CategoryVolumes volumes) {
        // Any nonzero percent counts as audible.
        return VolumeCategory.FOOTSTEPS.percent(volumes) > 0;
    }
}
