// Stand-in for the game's SoundEvent: a sound by its id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {

    public static SoundEvent createVariableRangeEvent(final Identifier location) {
        return new SoundEvent(location);
    }
}
