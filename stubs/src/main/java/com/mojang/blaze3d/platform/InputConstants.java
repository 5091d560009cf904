// Stand-in for the game's InputConstants: the mouse button numbers.
package com.mojang.blaze3d.platform;

public final class InputConstants {

    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;

    private InputConstants() {
    }
}
