package org.belnedex.dsurround.config.data;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/// A sound's entry in `sounds.json` as written: its title and subtitle (translation keys), the volume category it
/// is heard in, and the credits of its recordings.
public record SoundMetadataConfig(Optional<String> title, Optional<String> subtitle, Optional<String> volumeCategory,
        @Nullable List<CreditEntry> credits) {

    /// Who made a recording, under which licence; the website is optional.
    public record CreditEntry(String name, String author, Optional<String> website, String license) {
    }
}
