package org.belnedex.dsurround.config;

import net.minecraft.resources.Identifier;

/// The settings of one sound: its volume scale in percent and what is done with it.
public record IndividualSoundConfigEntry(Identifier soundEventId, int volumeScale, SoundAction action) {
}
