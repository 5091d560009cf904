// Stand-in for the game's KeyboardHandler: a key pressed by name; F1 hides the HUD, F3 shows the debug screen.
package net.minecraft.client;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(final Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /// Whether the key did anything.
    public boolean keyPress(final String key) {
        switch (key) {
            case "F1" -> this.minecraft.gui.hud.toggleHidden();
            case "F3" -> this.minecraft.gui.getDebugOverlay().toggleOverlay();
            default -> {
                return false;
            }
        }
        return true;
    }
}
