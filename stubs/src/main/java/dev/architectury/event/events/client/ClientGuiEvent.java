// Stand-in for Architectury's ClientGuiEvent: the HUD being drawn.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface ClientGuiEvent {

    Event<RenderHud> RENDER_HUD = EventFactory.createLoop();

    interface RenderHud {
        void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
