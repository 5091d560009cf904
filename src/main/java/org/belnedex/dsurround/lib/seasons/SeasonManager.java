/*
 * Picks one season provider when the class is first used and stores it in the public static
 * HANDLER for the rest of the run. Installed mods are checked in a fixed order, and the chosen
 * class is obtained through ContainerManager. The provider's name is then logged and matched
 * against an optional development-run system property. A mismatch throws during class
 * initialization, which Java reports as an ExceptionInInitializerError.
 */
package org.belnedex.dsurround.lib.seasons;

import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.platform.KnownMod;
import org.belnedex.dsurround.lib.seasons.compat.EclipticSeasons;
import org.belnedex.dsurround.lib.seasons.compat.SereneSeasons;
import org.belnedex.dsurround.lib.seasons.compat.VanillaSeasons;

public class SeasonManager {

    public static ISeasonalInformation HANDLER;

    static {
        // The order sets priority: if both seasons mods are installed, Serene Seasons wins and
        // Ecliptic Seasons is never resolved.
        if (KnownMod.SERENE_SEASONS.isInstalled())
            HANDLER = ContainerManager.resolve(SereneSeasons.class);
        else if (KnownMod.ECLIPTIC_SEASONS.isInstalled())
            HANDLER = ContainerManager.resolve(EclipticSeasons.class);
        else
            HANDLER = ContainerManager.resolve(VanillaSeasons.class);

        Library.LOGGER.info("Season provider: %s", HANDLER.getProviderName());
        checkDevelopmentRun(HANDLER.getProviderName());
    }

    /**
     * In a development run built for a particular seasons mod (named by the system property dsurround.seasonsMod),
     * fails at class initialization when a different season provider was picked above.
     */
    static void checkDevelopmentRun(final String playing) {
        final String expected = System.getProperty("dsurround.seasonsMod");
        if (expected == null)
            return;
        // Any provider name other than the two listed maps to "none". For example, with the
        // property set to "ecliptic" and the provider "Ecliptic Seasons", the check passes, while
        // any other provider throws.
        final String actual = switch (playing) {
            case "Serene Seasons" -> "serene";
            case "Ecliptic Seasons" -> "ecliptic";
            default -> "none";
        };
        if (!expected.equals(actual))
            throw new IllegalStateException(("This development run was built to play with seasons mod '%s', but the "
                    + "season provider is %s: reload Gradle (the IDE's classpath is from an earlier choice)")
                    .formatted(expected, playing));
    }
}
