// Stand-in for Ecliptic Seasons' client settings: whether its lighter rain is drawn.
package com.teamtea.eclipticseasons.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {

    private ClientConfig() {
    }

    public static final class Weather {

        public static final ModConfigSpec.BooleanValue tweakPrecipitationParticleTexture = new ModConfigSpec.BooleanValue(true);

        private Weather() {
        }
    }
}
