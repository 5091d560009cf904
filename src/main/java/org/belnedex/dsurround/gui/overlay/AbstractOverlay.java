package org.belnedex.dsurround.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/// A part of the HUD: drawn each frame and ticked each client tick by the overlay manager.
public abstract class AbstractOverlay {

    /// Draws the overlay; the partial tick is how far the frame is into the current tick.
    public abstract void render(GuiGraphicsExtractor context, float partialTick);

    /// Called at the end of each client tick; nothing by default.
    public void tick(final Minecraft client) {
    }
}
