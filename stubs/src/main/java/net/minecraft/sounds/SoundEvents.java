// Stand-in for the game's SoundEvents: the game's own sound events the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent WEATHER_RAIN = of("weather.rain");
    public static final SoundEvent WEATHER_RAIN_ABOVE = of("weather.rain.above");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");

    private SoundEvents() {
    }

    private static SoundEvent of(final String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
