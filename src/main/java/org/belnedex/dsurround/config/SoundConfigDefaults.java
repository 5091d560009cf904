package org.belnedex.dsurround.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Built-in defaults for sound volume scale and action.
 */
public final class SoundConfigDefaults {
    private SoundConfigDefaults() {
    }

    /**
     * A sound's default volume scale and action.
     */
    public record Policy(int volumeScale, SoundAction action) {
        /**
         * Returned for every sound that is not listed: scale 100 with the DEFAULT action.
         */
        public static final Policy NONE = new Policy(100, SoundAction.DEFAULT);
    }

    /**
     * Insertion-ordered, so entries() lists the defaults in the order they are added. Only the
     * static block writes to it.
     */
    private static final Map<Identifier, Policy> POLICIES = new LinkedHashMap<>();

    static {
        // Cull animal ambient sounds by default.
        add("minecraft:entity.sheep.ambient", 100, SoundAction.CULL);
        add("minecraft:entity.chicken.ambient", 100, SoundAction.CULL);
        add("minecraft:entity.cow.ambient", 100, SoundAction.CULL);
        add("minecraft:entity.pig.ambient", 100, SoundAction.CULL);
        add("minecraft:entity.llama.ambient", 100, SoundAction.CULL);

        // Cull death/spawn sounds by default and reduce the volume.
        add("minecraft:entity.wither.spawn", 10, SoundAction.CULL);
        add("minecraft:entity.wither.death", 10, SoundAction.CULL);
        add("minecraft:entity.ender_dragon.death", 10, SoundAction.CULL);

        // Block the ambient water loop by default.
        add("minecraft:block.water.ambient", 100, SoundAction.BLOCK);
    }

    private static void add(final String id, final int volumeScale, final SoundAction action) {
        // A malformed id fails when the class loads. Adding an id twice replaces its policy but
        // keeps its first position.
        POLICIES.put(Identifier.parse(id), new Policy(volumeScale, action));
    }

    /**
     * Returns the default policy for a sound identifier, or Policy.NONE.
     * @param sound  The sound identifier
     */
    public static Policy forSound(final Identifier sound) {
        // Never null; unlisted sounds get NONE.
        return POLICIES.getOrDefault(sound, Policy.NONE);
    }

    public static List<IndividualSoundConfigEntry> entries() {
        // Builds a new unmodifiable list on each call.
        return POLICIES.entrySet().stream()
                .map(e -> new IndividualSoundConfigEntry(e.getKey(), e.getValue().volumeScale(), e.getValue().action()))
                .toList();
    }
}
