package org.belnedex.dsurround.effects.actors;

import net.minecraft.client.multiplayer.ClientLevel;

import org.belnedex.dsurround.config.ActorKind;

/**
 * A client-side effect actor that is ticked until it has nothing more to do.
 */
public interface IActor {

    ActorKind kind();

    /**
     * Advances one tick; returns false once the actor has nothing more to do.
     */
    boolean tick(ClientLevel level, float particles);

    /**
     * Whether the actor is winding down.
     */
    default boolean isEnding() {
        // Actors that never wind down keep this default; VortexActor reports its break-up here.
        return false;
    }

    double x();

    double z();

}
