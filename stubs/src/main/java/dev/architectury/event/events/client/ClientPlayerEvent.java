// Stand-in for Architectury's ClientPlayerEvent: the player has left the level.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

public interface ClientPlayerEvent {

    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.createLoop();

    interface ClientPlayerQuit {
        void quit(@Nullable LocalPlayer player);
    }
}
