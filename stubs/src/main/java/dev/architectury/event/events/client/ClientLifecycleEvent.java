// Stand-in for Architectury's ClientLifecycleEvent: the client has started, the client is stopping.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Minecraft;

public interface ClientLifecycleEvent {

    Event<ClientState> CLIENT_STARTED = EventFactory.createLoop();
    Event<ClientState> CLIENT_STOPPING = EventFactory.createLoop();

    interface ClientState {
        void stateChanged(Minecraft client);
    }
}
