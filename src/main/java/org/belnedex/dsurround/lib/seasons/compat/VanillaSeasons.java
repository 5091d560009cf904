package org.belnedex.dsurround.lib.seasons.compat;

import org.belnedex.dsurround.runtime.oracle.ILevelOracle;

/**
 * The game's own weather: no seasons.
 */
public class VanillaSeasons extends AbstractSeasonProvider {

    public VanillaSeasons(final ILevelOracle levelOracle) {
        super("Vanilla", levelOracle);
    }
}
