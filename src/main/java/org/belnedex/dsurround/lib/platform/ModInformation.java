package org.belnedex.dsurround.lib.platform;

import java.util.Optional;

import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import org.belnedex.dsurround.Constants;

/// What the loader says of the mod, and of other mods.
public final class ModInformation {

    /// The mod's name and version, as shown in reports.
    public String getBranding() {
        return Platform.getOptionalMod(Constants.MOD_ID).map(mod -> mod.getName() + " " + mod.getVersion()).orElse(Constants.MOD_ID);
    }

    /// The name a mod is shown by, when it is installed.
    public static Optional<String> getModDisplayName(final String modId) {
        return Platform.getOptionalMod(modId).map(Mod::getName);
    }
}
