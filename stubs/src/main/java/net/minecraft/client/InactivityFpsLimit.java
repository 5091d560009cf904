// Stand-in for the game's inactivity frame limit: when the frame rate is held down, only while the window is minimized
// or also after a while without input.
package net.minecraft.client;

public enum InactivityFpsLimit {
    MINIMIZED,
    AFK
}
