// Stand-in for the game's HUD: the chat, the debug screen toggle, and drawing the HUD, where mods add theirs.
package net.minecraft.client.gui;

import dev.architectury.event.events.client.ClientGuiEvent;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.DebugScreenOverlay;

public class Gui {

    public final Hud hud = new Hud();
    private final ChatComponent chat = new ChatComponent();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

    public ChatComponent getChat() {
        return this.chat;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return this.debugOverlay;
    }

    /// Draws the HUD over the level; the game's own parts are not drawn here, only what mods add.
    public void render(final GuiGraphicsExtractor graphics, final DeltaTracker deltaTracker) {
        ClientGuiEvent.RENDER_HUD.invoker().renderHud(graphics, deltaTracker);
    }
}
