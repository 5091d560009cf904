// Stand-in for the game's DebugScreenOverlay: whether the debug screen (F3) is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return this.shown;
    }

    public void toggleOverlay() {
        this.shown = !this.shown;
    }
}
