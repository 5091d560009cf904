package org.belnedex.dsurround.config;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Constants;

/**
 * The kinds of actor an actor entry can name.
 */
public enum ActorKind {
    DUST_DEVIL("dust_devil"),
    WATERSPOUT("waterspout"),
    SNOWSPOUT("snowspout"),
    FIRESPOUT("firespout"),
    WISP("wisp"),
    APPARITION("apparition");

    private final Identifier id;

    ActorKind(final String name) {
        this.id = Constants.asId(name);
    }

    /** The identifier the kind is named by. */
    public Identifier getId() {
        return this.id;
    }

    /** The enum constant's name in lower case. */
    public String getName() {
        // Taken from the constant, not the identifier; DUST_DEVIL gives "dust_devil", which
        // matches the name passed in.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The kind the identifier names, or {@code null} for an unknown one. */
    @Nullable
    public static ActorKind byId(final Identifier id) {
        // A linear scan over the constants. An unknown or null id gives null, so callers must
        // check.
        return Arrays.stream(values()).filter(kind -> kind.id.equals(id)).findFirst().orElse(null);
    }
}
