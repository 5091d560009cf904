// Stand-in for the Ecliptic Seasons API's Season: the four seasons, NONE where seasons are off, and their
// twelve parts.
package com.teamtea.eclipticseasons.api.constant.solar;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum Season {
    SPRING,
    SUMMER,
    AUTUMN,
    WINTER,
    NONE;

    public enum Sub {
        EARLY_SPRING, SPRING, LATE_SPRING,
        EARLY_SUMMER, SUMMER, LATE_SUMMER,
        EARLY_AUTUMN, AUTUMN, LATE_AUTUMN,
        EARLY_WINTER, WINTER, LATE_WINTER,
        NONE;

        public static Sub of(final SolarTerm term) {
            return values()[term.ordinal() / 2];
        }

        public boolean isValid() {
            return this != NONE;
        }

        public Season getSeason() {
            return isValid() ? Season.values()[ordinal() / 3] : Season.NONE;
        }

        public Component getTranslation() {
            return Component.literal(name().toLowerCase(Locale.ROOT).replace('_', ' '));
        }
    }
}
