/*
 * Holds a fixed list of HUD overlays resolved from the dependency container and hands each frame's
 * render and each client tick to every one of them in list order. The constructor subscribes tick
 * to the client tick-end event, so ticks start arriving as soon as the manager exists. Rendering
 * is skipped for all overlays while the game HUD is hidden.
 */
package org.belnedex.dsurround.gui.overlay;

import com.google.common.collect.ImmutableList;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.gui.overlay.lightlevel.LightLevelOverlay;
import org.belnedex.dsurround.lib.di.ContainerManager;

public final class OverlayManager {

    /**
     * List order is call order: each frame, overlays later in the list are drawn after earlier
     * ones.
     */
    private final List<AbstractOverlay> overlays = ImmutableList.of(
            ContainerManager.resolve(DiagnosticsOverlay.class),
            ContainerManager.resolve(CompassOverlay.class),
            ContainerManager.resolve(ClockOverlay.class),
            ContainerManager.resolve(TargetPortraitOverlay.class),
            ContainerManager.resolve(LightLevelOverlay.class),
            ContainerManager.resolve(ProfileOverlay.class));

    public OverlayManager() {
        IClientTickEnd.EVENT.register(this::tick);
    }

    public void render(final GuiGraphicsExtractor context, final DeltaTracker deltaTracker) {
        // The whole HUD is hidden (F1): draw none of our overlays either.
        if (Minecraft.getInstance().gui.hud.isHidden())
            return;

        final float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        this.overlays.forEach(o -> o.render(context, partialTick));
    }

    public void tick(final Minecraft client) {
        this.overlays.forEach(o -> o.tick(client));
    }

}
